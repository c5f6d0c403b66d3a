/*
 * Paints a value chart for one schedule mode on a SurfaceView: a grid of 48 half-hour columns and
 * one row per selectable value, plus hour labels. Each range becomes a bar whose height is its
 * value level, colored by that level and topped by a boxed value label. Data comes from the
 * ScheduleValuesConverter for fragmentPosition. Drawing waits for the surface callback, which
 * measures the view in initialize and then calls redraw; each redraw runs one AsyncTask that locks
 * the canvas and paints lines, labels and ranges in turn.
 */
package com.renterio.pl.econet.Schedules;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.ValueConverters.ScheduleValuesConverter;

import java.util.List;

//TODO usunac ewentualne nieskonczone tematy
//TODO wymyslec cos co by ogarnelo problem w SchedFrag
public class SchedulePlotDrawer2 {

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

    private int schWidth, schHeight;
    private float marginSize;

    private float xminorStep, xmajorStep, ymajorStep;

    private ScheduleValuesConverter valuesConverter;
    private int schedulesCount;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private float xHourStep; // size of an hour (in pixels)

    private int valuesCount; // number of values that can be selected (and thus also shown on the plot)

    private Resources resources; // linked with the Context of this SchedulePlotDrawer2

    //TODO nie powinno byc ustawione na sztywno
    private int fragmentPosition;

    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    public SchedulePlotDrawer2(Context context, ScheduleValuesConverter valuesConverter, SurfaceView surfaceView, int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
        this.context = context;
        this.surfaceView = surfaceView;
        this.surfaceHolder = this.surfaceView.getHolder();
        this.valuesConverter = valuesConverter;
        this.schedulesCount = this.valuesConverter.getSchedulesCount();
        this.resources = context.getResources();
        this.valuesCount = valuesConverter.getValuesCount();
        this.surfaceHolder.addCallback(surfaceHolderCallback);
    }

    public void initialize() {
        schHeight = surfaceView.getHeight();
        schWidth = surfaceView.getWidth();
        // Example for a 1000x500 view and 4 values: the margin is 100 (50 px per edge), xminorStep
        // is 0.625 px per minute, xmajorStep is 18.75 px per half-hour, xHourStep is 37.5 and
        // ymajorStep is 400/4 = 100 px per level.
        marginSize = (int) (0.1 * schWidth);
        xminorStep = (float) (schWidth - marginSize) / 1440;
        xmajorStep = xminorStep * 30;
        xHourStep = xminorStep * 60;
        // Rows follow valuesCount, not schedulesCount; a zero valuesCount makes the step infinite.
        ymajorStep = (float) (schHeight - marginSize) / valuesCount; //kroki podzialek os X i Y
        // The translucent format lets the per-frame CLEAR fill show what lies under the surface.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public void redraw() {
        try {
            DrawingAsyncTask drawingAsyncTask = new DrawingAsyncTask();
            // An AsyncTask instance runs only once, so each redraw builds a new one.
            drawingAsyncTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class DrawingAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // A null canvas means the surface is not ready, and the frame is skipped.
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
    public void drawLines(Canvas canvas) {

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);

        //axes
        // y axis
        for (int i = 0; i <= valuesCount; i++) {
            // valuesCount + 1 lines are drawn; in the example, y = 450, 350, 250, 150 and 50.
            canvas.drawLine(marginSize / 2, schHeight - marginSize / 2 - ymajorStep * i, schWidth - marginSize / 2,
                    schHeight - marginSize / 2 - ymajorStep * i, linePaint);
        }

        // x axis
        for (int i = 0; i <= 48; i++) {
            // 49 lines mark each half-hour and end at schWidth - marginSize/2 = 950 in the
            // example, which matches 50 + 48*18.75.
            canvas.drawLine(marginSize / 2 + xmajorStep * i, marginSize / 2,
                    marginSize / 2 + xmajorStep * i, schHeight - marginSize / 2, linePaint);
        }
    }

    /**
     * Draw the labels under the abscissa axis.
     *
     * @param canvas
     */
    public void drawLabels(Canvas canvas) {
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        // The text size is a tenth of the view height, 50 px in the example.
        labelPaint.setTextSize((int) (schHeight * 0.1));
        String label;

        float hour_width;
        float margin_proportion = 6; // just to ensure that the hours will be displayed with room to spare

        // x axis hours
        for (int i = 0; i <= 48; i = i + 4) {
            // Every fourth half-hour is labelled, giving labels 0, 2, ..., 24.
            label = Integer.toString(i / 2); // i counts half-hours
            // i is in half-hours, so i < 20 means hours 0 to 9, all one digit; the offset
            // approximates half the text width.
            if (i < 20) {
                hour_width = xmajorStep / 2; // 1-digit widths
            } else {
                hour_width = xmajorStep; // 2-digit widths
            }
            // Example: i = 24 draws "12" at x = 50 + 18.75*24 - 18.75 = 481.25, with the baseline
            // at 500 - 100/6 ≈ 483.3.
            canvas.drawText(label, marginSize / 2 + xmajorStep * i - hour_width, schHeight - marginSize / margin_proportion, labelPaint);
        }

    }

    /**
     * Draw schedule ranges.
     *
     * @param canvas
     */
    public void drawRanges(Canvas canvas) //TODO wyciagnac powtarzajace sie linijki
    {

        // paint the ranges

        int rectInset = 6; // ensures that rectangle corners don't appear too _square_

        Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //TODO ustawic kolory na paint
        rangePaint.setStrokeWidth(8);
        rangePaint.setColor(resources.getColor(R.color.econet_blue));


        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize((int) (schHeight * 0.1));

        Paint labelLayer = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelLayer.setAlpha(80); // transparency
        labelLayer.setColor(resources.getColor(R.color.econet_darkblue_faded));

        // starts and ends hold hour and minute pairs; valueLevels gives each schedule's level, and
        // a level of zero or less draws nothing.
        int[][] starts = valuesConverter.getModeRangesStarts(fragmentPosition);
        int[][] ends = valuesConverter.getModeRangesEnds(fragmentPosition);
        int[] valueLevels = valuesConverter.getValueLevelsForMode(fragmentPosition);
        // Labels are indexed by level, so the list must be longer than the highest level.
        List<String> vLabels = valuesConverter.getValuesLabels();

        // Slots stay null for levels below 1; the label loop tests the same condition before
        // reading them.
        RectF[] rs = new RectF[schedulesCount];
        for (int i = 0; i < schedulesCount; i++) {
            if (valueLevels[i] > 0) {
                rangePaint.setColor(getValueColor(valueLevels[i], valuesCount));
                // Example: a start of 6:30, an end of 8:00 and level 2 give left 50 + 37.5*6 +
                // 0.625*30 = 293.75, right 350, top 450 - 2*100 = 250 and bottom 450.
                RectF r =new RectF(
                        marginSize / 2 + xHourStep * starts[i][0] + xminorStep * starts[i][1],
                        schHeight - marginSize / 2 - valueLevels[i] * ymajorStep,
                        marginSize / 2 + xHourStep * ends[i][0] + xminorStep * ends[i][1],
                        schHeight - marginSize / 2
                );
                canvas.drawRect(r,
                        rangePaint);
                rs[i] = r;
            }
        }

        // Labels come in a second pass, so no later bar paints over an earlier label.
        for (int i = 0; i < schedulesCount; i++) {
            if (valueLevels[i] > 0) {
                String label = vLabels.get(valueLevels[i]);
                Rect bounds = new Rect();
                labelPaint.getTextBounds(label, 0, label.length(), bounds);
                // The box pads the text bounds by 10% on each side and ends 10% of the text height
                // above the bar. Example: 40x20 bounds over a bar centered at 321.875 with its top
                // at 250 give left 297.875, right 345.875, top 228 and bottom 248.
                RectF box = new RectF(
                        rs[i].centerX()
                                - bounds.width() / 2
                                - bounds.width() * 0.1f,
                        rs[i].top
                                - bounds.height()
                                - bounds.height() * 0.1f,
                        rs[i].centerX()
                                + bounds.width() / 2
                                + bounds.width() * 0.1f,
                        rs[i].top
                                - bounds.height() * 0.1f
                );
                canvas.drawRoundRect(box, rectInset, rectInset, labelLayer);
                // The baseline sits at box.top plus the text height; bounds.width()/2 is integer
                // division, so odd widths round down.
                canvas.drawText(label, box.centerX() - bounds.width() / 2, box.top + bounds.height(), labelPaint);
            }
        }
    }

    /**
     * Per ARGB channel, interpolates linearly from endCol at level 0 to startCol at level iMax.
     * Example with iMax 4 and level 2: alpha 230, red 0 + 255/4*2 = 127, green 141 - 90/4*2 = 96
     * and blue 150 - 150/4*2 = 75.
     */
    private int getValueColor(int i, int iMax) {
        int[] startCol = {230, 255, 51, 0};
        int[] endCol = {230, 0, 141, 150};
        int[] interpol = new int[4];
        for (int j = 0; j < interpol.length; j++) {
            interpol[j] = (int) (endCol[j] + (float) (startCol[j] - endCol[j]) / iMax * i);
        }
        return Color.argb(interpol[0], interpol[1], interpol[2], interpol[3]);
    }
}
