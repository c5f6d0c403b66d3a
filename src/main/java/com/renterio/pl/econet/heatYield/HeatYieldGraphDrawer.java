/*
 * Draws a bar chart of a key-ordered map onto a transparent SurfaceView. Each redraw starts a
 * background task that locks the surface canvas and reruns init. init derives the value step, the
 * rounded top value, pixels per step and bar widths from the current map and view size. The task
 * then clears the canvas and paints the bars with key labels, the two axes and the value labels.
 * The surface callback runs init and redraw when the surface appears and redraws when its size
 * changes, so setValues alone shows nothing until the next redraw.
 */
package com.renterio.pl.econet.heatYield;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renterio.pl.econet.R;

import java.util.TreeMap;

public class HeatYieldGraphDrawer {
    private Context context;
    private TreeMap<Integer, Double> values;
    /**
     * Top of the value axis: the largest value rounded down to a multiple of step, plus one step.
     */
    private float maxValue;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * Pixels per step on the value axis.
     */
    private float proportionY;
    private float step;
    private float studWidth;
    private int studsNumber;
    private float studSpaceWidth;
    /**
     * Pixel gap used throughout: bars and the value axis start 2*margin from the left, the
     * baseline sits 2*margin above the bottom, and key labels sit margin above the bottom.
     */
    private float margin = 50f;

    public HeatYieldGraphDrawer(TreeMap<Integer, Double> values, SurfaceView surfaceView, Context context) {
        this.values = values;
        this.surfaceView = surfaceView;
        this.context = context;

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceHolderCallback);
        // The transparent format, together with the CLEAR fill in the task, lets the layout show
        // through everywhere except the bars and text.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    public void setValues(TreeMap<Integer, Double> values) {
        this.values = values;
    }

    private void setProportionY() {
        // Spreads maxValue over the height minus three margins. For example, height 800 and
        // maxValue 100 with step 10 give (800-150)/10 = 65 px per step, so the top value lands at
        // y = 50, the top of the value axis.
        proportionY = (surfaceView.getHeight() - 3 * margin) / (maxValue / step);
    }


    private void init() {
        // Order matters: setMaxValue divides by step, setProportionY uses both step and maxValue,
        // and setStudWidth needs studsNumber.
        setStep();
        setMaxValue();
        setProportionY();
        setStudsNumber();
        setStudWidth();
    }

    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            init();
            redraw();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            redraw();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    private Paint getPaint(){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.sh_color_1));
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);

        return paint;
    }

    private Paint getLabelsPaint(){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10*scale);
        return paint;
    }

    private void drawBars(Canvas canvas) {
        Paint paint = getPaint();
        float top;
        float bottom;
        float left;
        float right;
        float labelPosX;

        for (int i = 0; i < values.size(); i++) {
            // With w = studWidth and a gap of w/2, n bars and their gaps fill width-3*margin, so
            // the last bar ends at width-margin like the baseline. For example, width 1000 and 7
            // bars give w = 850/10.5 ≈ 80.95, and the first bar spans about 140.5 to 221.4.
            left = i * studWidth + (i + 1) * studSpaceWidth + 2 * margin;
            right = left + studWidth;

            labelPosX = left + studWidth / 2;
            bottom = surfaceView.getHeight() - 2 * margin;
            // Bar height is value/step*proportionY; with step 10 and 65 px per step, a value of 90
            // rises 585 px above the baseline.
            top = (float) (bottom - ((Double)values.values().toArray()[i]) / step * proportionY);

            canvas.drawRect(new RectF(left,top,right,bottom), paint);

            String label = "";

            // long series get a label only on every fifth bar and the last one
            if(values.size() > 13 && (i % 5 == 0 || i == values.size() - 1) || values.size() <= 13){
                label = Integer.toString((Integer)values.keySet().toArray()[i]);
            }

            Paint labelsPaint = getLabelsPaint();
            // Labels are centred under each bar; an empty label still goes through drawText.
            canvas.drawText(label, labelPosX, surfaceView.getHeight() - margin, labelsPaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        Paint paint = getLabelsPaint();

        float y = surfaceView.getHeight() - 2 * margin;

        // Draws the multiples of step from 0 up to one step past maxValue, each at its bar height
        // and centred on x = margin, left of the axis. With maxValue 100 and step 10 that is 0
        // through 110.
        for (int i = (int) (maxValue / step + 1); i >= 0; i--) {
            canvas.drawText(Integer.toString((int) (step * i)), margin, y - i * proportionY, paint);
        }
    }

    private void drawLines(Canvas canvas) {
        float left;
        float right;
        float top;
        float bottom;

        bottom = surfaceView.getHeight() - 2 * margin;
        left = 2 * margin;
        right = surfaceView.getWidth() - margin;

        // Baseline: a 5 px strip ending at the bar bottom, running from the value axis to
        // width-margin.
        canvas.drawRect(new RectF(left,bottom - 5f,right,bottom), getLabelsPaint());

        top = margin;

        // Value axis: 5 px wide, running from margin down to the baseline.
        canvas.drawRect(new RectF(left,top, left + 5f, bottom), getLabelsPaint());
    }

    private double getMaxYieldValue(){
        // Because the search starts at 0, a map with only negative values, or with none, gives 0.
        Double max = 0.0;

        if(!values.values().isEmpty()){
            for(Double val: values.values()){
                if(val > max){
                    max = val;
                }
            }
        }

        return max;
    }

    private void setStep(){
        // For example, a maximum of 499 falls in the band above 200 up to 600 and gets step 50, so
        // setMaxValue gives 9*50+50 = 500.
        double maxValue = getMaxYieldValue();

        // With no values the max is 0, giving step 0.1; setMaxValue then yields one step.
        if(maxValue <= 1){
            step = 0.1f;
        }
        else if(maxValue > 1 && maxValue <= 10){
            step = 1f;
        }
        else if(maxValue > 10 && maxValue <= 100){
            step = 10f;
        }
        else if(maxValue > 100 && maxValue <= 200){
            step = 20f;
        }
        else if(maxValue > 200 && maxValue <= 600){
            step = 50f;
        }
        else if(maxValue > 600){
            step = 100f;
        }
        else{
            step = 0;
        }
    }

    private void setMaxValue(){
        // Rounds the max down to a multiple of step and adds one step, e.g. 699 with step 100
        // gives 6*100+100 = 700, and 0.3 with step 0.1 gives 0.4.
        int divStep = (int)(getMaxYieldValue() / step);
        float multStep = divStep * step;
        maxValue = multStep + step;
    }

    private void setStudsNumber(){
        studsNumber = values.size();
    }

    private void setStudWidth(){
        // With no values this divides by zero and the float width becomes infinite, but drawBars
        // then has no bars to draw.
        studWidth = (float)((surfaceView.getWidth() - 3 * margin)/(studsNumber * 1.5));
        studSpaceWidth = studWidth / 2;
    }

    public void redraw(){
        try{
            // Runs on AsyncTask's shared thread pool, so drawing stays off the calling thread; a
            // failure to start is printed and ignored.
            new DrawingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private class DrawingAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try{
                // lockCanvas returns null while the surface is not available, as before
                // surfaceCreated, so nothing is drawn then; the surfaceCreated callback redraws
                // later.
                Canvas canvas = surfaceHolder.lockCanvas();
                // init runs on every frame, so new values from setValues and a changed view size
                // take effect.
                init();
                if(canvas != null){
                    // Clearing to transparent removes the previous frame's bars before the new
                    // ones are drawn.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    drawBars(canvas);
                    drawLines(canvas);
                    drawLabels(canvas);

                    // Posting releases the canvas and shows the frame; this line is reached only
                    // when a canvas was locked.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }
    }
}
