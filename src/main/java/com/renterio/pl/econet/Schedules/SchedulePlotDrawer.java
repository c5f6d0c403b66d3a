/*
 * Paints a 24-hour schedule chart on a SurfaceView: a white grid with one row per schedule, row
 * and hour labels, and a filled bar for each range that the ScheduleValuesConverter reports for
 * fragmentPosition. Nothing is drawn until the surface exists; the holder callback then measures
 * the view in initialize and calls redraw. Each redraw starts an AsyncTask that locks the canvas
 * off the main thread and paints lines, labels and ranges in that order. The geometry fields are
 * shared by initialize and the draw methods, so initialize must run before any frame.
 */
package com.renterio.pl.econet.Schedules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.ValueConverters.ScheduleValuesConverter;

//TODO usunac ewentualne nieskonczone tematy
//TODO wymyslec cos co by ogarnelo problem w SchedFrag
public class SchedulePlotDrawer {

    private final Context context;
    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initialize();
            redraw();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Measured in initialize from the surface view, and zero before that.
     */
    private int schWidth, schHeight;
    private float marginSize;

    private float xminorStep, xmajorStep, ymajorStep;

    private ScheduleValuesConverter valuesConverter;
    private int schedulesCount;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    //TODO nie powinno byc ustawione na sztywno
    private int fragmentPosition;

    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    public SchedulePlotDrawer(Context context, ScheduleValuesConverter valuesConverter, SurfaceView surfaceView, int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
        this.context = context;
        this.surfaceView = surfaceView;
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.addCallback(surfaceHolderCallback);
        this.valuesConverter = valuesConverter;
        this.schedulesCount = this.valuesConverter.getSchedulesCount();
    }

    public void initialize() {
        schHeight = surfaceView.getHeight();
        schWidth = surfaceView.getWidth();
        // Worked example for a 1000x500 view with 5 schedules: the margin is 100, so 50 px is left
        // at each edge; xminorStep is 900/1440 = 0.625 px per minute, xmajorStep is 37.5 and
        // ymajorStep is 400/5 = 80 px per row.
        marginSize = (int) (0.1 * schWidth);
        xminorStep = (float) (schWidth - marginSize) / 1440;
        xmajorStep = xminorStep * 60; // pixels per hour
        // A schedulesCount of zero makes this float division infinite.
        ymajorStep = (float) (schHeight - marginSize) / schedulesCount; //kroki podzialek os X i Y
        // Translucent pixels let the CLEAR fill in each frame leave the chart background
        // see-through.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public void redraw() {
        try {
            DrawingAsyncTask drawingAsyncTask = new DrawingAsyncTask();
            // A new task is made per call, since an AsyncTask can run only once; exceptions from
            // execute are printed, not thrown.
            drawingAsyncTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class DrawingAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // lockCanvas yields null when the surface is not available, and that frame is
                // skipped.
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    drawLines(canvas);
                    drawLabels(canvas);
                    drawRanges(canvas);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Draw the plot background.
     *
     * @param canvas where to draw.
     */
    private void drawLines(Canvas canvas) {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);

        //osie poziome
        for (int i = 0; i < schedulesCount + 1; i++) {
            // schedulesCount + 1 lines bound the rows; in the example, y runs from 450 up to 50 in
            // 80 px steps and x runs from 50 to 950.
            canvas.drawLine(marginSize / 2, schHeight - marginSize / 2 - ymajorStep * i, marginSize / 2 + xmajorStep * 24,
                    schHeight - marginSize / 2 - ymajorStep * i, linePaint);
        }

        //osie pionowe
        for (int i = 0; i <= 24; i += 1) {
            // 25 lines, one per hour boundary, run from the bottom margin line to the top one.
            canvas.drawLine(marginSize / 2 + xmajorStep * i, schHeight - marginSize / 2, marginSize / 2 + xmajorStep * i, marginSize / 2, linePaint);
        }
    }

    /**
     * Draw the labels under the ordinate and abscissa axis.
     *
     * @param canvas
     */
    private void drawLabels(Canvas canvas) {
        //labels for a Y axis
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(context.getResources().getColor(R.color.schedule_label_trans));
        labelPaint.setTextSize(context.getResources().getDimension(R.dimen.schedule_harm_plot_label));
        String label;

        for (int i = 0; i < schedulesCount; i++) {
            // Row labels are formatted with the zero-based row index.
            label = context.getResources().getString(R.string.harm_title, i);
            // Each label is centered within schWidth minus the margin and sits on the bottom line
            // of its row.
            canvas.drawText(label, (schWidth - marginSize - labelPaint.measureText(label)) / 2,
                    schHeight - i * ymajorStep - marginSize / 2, labelPaint);
        }

        //labels for a X axis
        labelPaint.setColor(context.getResources().getColor(R.color.schedule_label_primary));
        float hour_width;
        for (int i = 0; i <= 24; i = i + 2) {
            label = Integer.toString(i);
            hour_width = labelPaint.measureText(label);
            // Only even hours are labelled, each centered on its grid line with the baseline at
            // the view's bottom edge.
            canvas.drawText(label, i * xmajorStep + marginSize / 2 - hour_width / 2, schHeight, labelPaint);
        }
    }

    /**
     * Draw schedule ranges.
     *
     * @param canvas
     */
    private void drawRanges(Canvas canvas) //TODO wyciagnac powtarzajace sie linijki
    {
        Paint lineP = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineP.setColor(context.getResources().getColor(R.color.schedule_range_color));
        if (valuesConverter != null) {
            // Each start or end is an hour and minute pair; starts, ends and shouldDraw are
            // indexed by row.
            int[][] starts = valuesConverter.getModeRangesStarts(fragmentPosition);
            int[][] ends = valuesConverter.getModeRangesEnds(fragmentPosition);
            Boolean[] shouldDraw = valuesConverter.shouldDraw(fragmentPosition);

            for (int i = 0; i < starts.length; i++) {
                if (shouldDraw[i]) {
                    float y = schHeight - i * ymajorStep - marginSize / 2;

                    // Example with the numbers above: a start of 6:30 gives x = 50 + 37.5*6 +
                    // 0.625*30 = 293.75, an end of 8:00 gives 350, and row 0 spans y 370 to 450.
                    canvas.drawRect(new RectF(marginSize / 2 + xmajorStep * starts[i][0] + xminorStep * starts[i][1],
                            y - ymajorStep,
                            marginSize / 2 + xmajorStep * ends[i][0] + xminorStep * ends[i][1],
                            y),
                            lineP);
                }
            }
        }
    }
}
