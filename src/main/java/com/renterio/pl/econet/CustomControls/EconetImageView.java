/*
 * Paints the image clipped to a rounded rectangle inside the padding and strokes a border over it.
 * The clip is set before the border is drawn, so only the inner half of the stroke shows.
 */
package com.renterio.pl.econet.CustomControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renterio.pl.econet.R;

/**
 * Image view drawn with the same rounded clip and border as EconetImageButton, reading that
 * button's border and corner attributes.
 */
public class EconetImageView extends ImageView {

    //XML VALUES
    private float cornerRadius;
    @ColorInt
    private int borderColor;
    private float borderThickness;

    public EconetImageView(Context context) {
        // Without attributes the radius, thickness and colour all stay 0, so the corners are
        // square and the border is a transparent hairline.
        super(context);
    }

    public EconetImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EconetImageButton, 0, 0);

        cornerRadius = a.getDimension(R.styleable.EconetImageButton_eibCornerRadius, 0);
        borderThickness = a.getDimension(R.styleable.EconetImageButton_eibBorderThickness, 0);
        // Missing values give zero radius and thickness and a white border.
        borderColor = a.getColor(R.styleable.EconetImageButton_eibBorderColor, getResources().getColor(android.R.color.white));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        paint.setColor(borderColor);
        Rect rect = new Rect(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingEnd(),
                getHeight() - getPaddingBottom());

        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        Path path = new Path();
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }
}
