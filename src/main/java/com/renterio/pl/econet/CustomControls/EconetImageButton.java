/*
 * Draws an image button clipped to a rounded rectangle inside its padding, with a stroked border
 * on top and, when a drawable is configured, a small edit icon in the top-right corner. The
 * constructors that take attributes read the corner radius, the border thickness and colour, and
 * the icon resource, size and padding from the XML attributes and theme, then resolve the icon
 * drawable once. onDraw only reads these fields. The icon is hidden while the button is selected
 * or disabled, so a caller can mark a button as busy by disabling and selecting it.
 */
package com.renterio.pl.econet.CustomControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renterio.pl.econet.R;

public class EconetImageButton extends ImageButton {

    //XML VALUES
    private float cornerRadius;
    @ColorInt
    private int borderColor;
    private int editIcon;
    private float borderThickness;
    private float editIconSize;
    private float editIconPadding;
    /**
     * Resolved once from editIcon in the constructors. It stays null when the attribute is missing
     * (resource id 0) or the one-argument constructor is used, and onDraw then skips the icon.
     */
    private Drawable editIconBitmap;

    public EconetImageButton(Context context) {
        // When the button is built without attributes, every field keeps its Java default: zero
        // radius and thickness, colour 0 (fully transparent) and no icon.
        super(context);
    }

    public EconetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes with no value fall back to the defaults given below: zero for the sizes,
        // white for the border and 0 (no icon) for the resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EconetImageButton, 0, 0);

        cornerRadius = a.getDimension(R.styleable.EconetImageButton_eibCornerRadius, 0);
        editIconSize = a.getDimension(R.styleable.EconetImageButton_eibEditIconSize, 0);
        borderThickness = a.getDimension(R.styleable.EconetImageButton_eibBorderThickness, 0);
        borderColor = a.getColor(R.styleable.EconetImageButton_eibBorderColor, getResources().getColor(android.R.color.white));
        editIcon = a.getResourceId(R.styleable.EconetImageButton_eibEditIcon, 0);
        editIconPadding = a.getDimension(R.styleable.EconetImageButton_eibIconPadding, 0);
        editIconSize = a.getDimension(R.styleable.EconetImageButton_eibEditIconSize, 0);
        if (editIcon != 0) {
            editIconBitmap = getResources().getDrawable(editIcon);
        }

        // The TypedArray is recycled only after the last read, once its primitive values are held
        // in fields.
        a.recycle();
    }

    public EconetImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EconetImageButton, 0, 0);

        cornerRadius = a.getDimension(R.styleable.EconetImageButton_eibCornerRadius, 0);
        editIconSize = a.getDimension(R.styleable.EconetImageButton_eibEditIconSize, 0);
        borderThickness = a.getDimension(R.styleable.EconetImageButton_eibBorderThickness, 0);
        borderColor = a.getColor(R.styleable.EconetImageButton_eibBorderColor, getResources().getColor(android.R.color.white));
        editIcon = a.getResourceId(R.styleable.EconetImageButton_eibEditIcon, 0);
        editIconPadding = a.getDimension(R.styleable.EconetImageButton_eibIconPadding, 0);
        editIconSize = a.getDimension(R.styleable.EconetImageButton_eibEditIconSize, 0);
        if (editIcon != 0) {
            editIconBitmap = getResources().getDrawable(editIcon);
        }

        a.recycle();
    }

    public EconetImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EconetImageButton, 0, 0);

        cornerRadius = a.getDimension(R.styleable.EconetImageButton_eibCornerRadius, 0);
        editIconSize = a.getDimension(R.styleable.EconetImageButton_eibEditIconSize, 0);
        borderThickness = a.getDimension(R.styleable.EconetImageButton_eibBorderThickness, 0);
        borderColor = a.getColor(R.styleable.EconetImageButton_eibBorderColor, getResources().getColor(android.R.color.white));
        editIcon = a.getResourceId(R.styleable.EconetImageButton_eibEditIcon, 0);
        editIconPadding = a.getDimension(R.styleable.EconetImageButton_eibIconPadding, 0);
        if (editIcon != 0) {
            editIconBitmap = getResources().getDrawable(editIcon);
        }

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderThickness);
        paint.setColor(borderColor);
        Rect rect = new Rect(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());

        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        Path path = new Path();
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is set before super.onDraw so the image and background are cut to the rounded
        // shape. It stays in effect for the border too, and because the stroke is centred on the
        // outline, only its inner half shows: a thickness of 4 leaves 2 pixels visible. A
        // thickness of 0 still strokes, as a one-pixel hairline.
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        if (!this.isSelected() && isEnabled()) {
            if (editIconBitmap != null) {
                // The bounds are measured from the content's right edge but from the view's top,
                // ignoring the top padding. For example, width 200, right padding 10, icon padding
                // 8 and size 24 give left 158, top 8, right 182 and bottom 32.
                editIconBitmap.setBounds((int) (rect.right - editIconPadding - editIconSize),
                        (int) editIconPadding,
                        (int) (rect.right - editIconPadding),
                        (int) (editIconPadding + editIconSize));
                editIconBitmap.draw(canvas);

            }
        }
    }
}
