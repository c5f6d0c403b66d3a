package com.renterio.pl.econet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Turns one image button into a four-way pad by splitting touches along its diagonals.
 */
@SuppressLint("AppCompatCustomView")
public class ShapedButton extends ImageButton
{
    //slope of the diagonal dividing the button into arrow areas
    private double slope;
    public enum DPAD_TYPES
    {
        VERTICAL_ONLY,
        HORIZONTAL_ONLY,
        ALL_DIRECTIONS
    }
    public enum ARROWS
    {
        LEFT(0),
        UP(1),
        RIGHT(2),
        DOWN(3);

        private final int value;

        ARROWS(int i) {value = i;}
        public int getValue() { return value; }
    }

    private DPAD_TYPES dpadType;
    public OnTouchListener[] arrowClickListeners;

    public ShapedButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dpadType = DPAD_TYPES.ALL_DIRECTIONS;
        arrowClickListeners = new OnTouchListener[4];
    }

    public void setDpadType(DPAD_TYPES type)
    {
        this.dpadType = type;
    }

    public void setArrowClickedListener( OnTouchListener listener, ARROWS arrow)
    {
        arrowClickListeners[arrow.getValue()] = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int x = (int)event.getX();
        int y = (int)event.getY();

        int w = getWidth();
        int h = getHeight();

        if (dpadType == DPAD_TYPES.ALL_DIRECTIONS)
        {
            // Above the main diagonal means up or right; the anti-diagonal y = h - slope*x then
            // picks between them, so a 200 by 100 button touched at 150, 40 goes right.
            if (y < this.slope * x)
            {
                // If the up listener is null the touch falls through to right even when it lies in
                // the up triangle.
                if (y < -this.slope*x + h && arrowClickListeners[ARROWS.UP.getValue()] != null)
                    arrowClickListeners[ARROWS.UP.getValue()].onTouch(this, event);
                else if (arrowClickListeners[ARROWS.RIGHT.getValue()] != null)
                    arrowClickListeners[ARROWS.RIGHT.getValue()].onTouch(this, event);
            }
            else
            {
                if (y < -this.slope*x + h && arrowClickListeners[ARROWS.LEFT.getValue()] != null)
                    arrowClickListeners[ARROWS.LEFT.getValue()].onTouch(this, event);
                else if (arrowClickListeners[ARROWS.DOWN.getValue()] != null)
                    arrowClickListeners[ARROWS.DOWN.getValue()].onTouch(this, event);
            }
        }
        else if (dpadType == DPAD_TYPES.HORIZONTAL_ONLY)
        {
            // Touch coordinates are local to the view, so the halfway point is half its width.
            if (x > w/2)
                arrowClickListeners[ARROWS.RIGHT.getValue()].onTouch(this, event);
            else
                arrowClickListeners[ARROWS.LEFT.getValue()].onTouch(this, event);
        }
        else if (dpadType == DPAD_TYPES.VERTICAL_ONLY)
        {
            if (y < h/2)
                arrowClickListeners[ARROWS.UP.getValue()].onTouch(this, event);
            else
                arrowClickListeners[ARROWS.DOWN.getValue()].onTouch(this, event);
        }

        // Always reports the event as consumed, so the base button never sees the touch.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Slope is recomputed on every measure so it follows size changes; only the width and
        // height differences matter, taken from the measured size since getWidth and getHeight
        // stay zero until the first layout.
        this.slope = calculateA(getX(), getY(), getX() + getMeasuredWidth(), getY() + getMeasuredHeight());
    }

    private double calculateA(float x1, float y1, float x2, float y2)
    {
        return (y2 - y1) / (x2 - x1);
    }
}
