/*
 * Draws one mode of a schedule onto a SurfaceView as 48 half-hour bars with hour labels beneath.
 * initialize sizes the bars from the surface once it exists. Every redraw starts a background task
 * that locks the canvas, clears it, then draws bars and labels. getRangesValuesWithColorMapping
 * turns the converter's ranges into a slot-to-range table. A slot covered by range i is drawn at
 * full height in sh_color_(i+1); a free slot gets a short dark bar.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renterio.pl.econet.R;

import java.util.Arrays;

@SuppressWarnings("deprecation")
public class SchedulePlotDrawer
{
	private float marginSize;//Margines wewnątrz surface view
	private float barHorizontalMargin;//Margines pomiędzy czasmi
	private float singleBarWidth;//szerokość jednego słupka
	private float singleBarHeight;//wysokość jednego słupka
	/**
	 * Distance from one bar's left edge to the next.
	 */
	private float barWithMargin;
	private int fragmentPosition;//pozycja aktualnego widoku
	private int schWidth, schHeight;//wymiary surface view
	private Resources resources;
	private int[] colorsTable;
	private SurfaceHolder surfaceHolder;
	/**
	 * Sizes depend on the surface, so they are taken when it is created, and the plot is drawn
	 * again on each change.
	 */
	private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback()
	{

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder)
		{
			initialize();
			redraw();
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
		{
			redraw();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder)
		{
		}
	};
	private SurfaceView surfaceView;
	private SchedulesValuesConverter valuesConverter;
	private int valuesCount;
	private int schedulesCount;
	private final Context context;
	/**
	 * Left x of each of the 48 slots plus the right end. drawBars fills it and drawLabels reads
	 * it.
	 */
	private float[] barsLeftEdges;

	public void setFragmentPosition(int fragmentPosition)
	{
		this.fragmentPosition = fragmentPosition;
	}

	public SchedulePlotDrawer(Context context, SchedulesValuesConverter valuesConverter, SurfaceView surfaceView, int pos)
	{
		this.fragmentPosition = pos;
		this.context = context;
		this.surfaceView = surfaceView;
		surfaceHolder = this.surfaceView.getHolder();
		this.valuesConverter = valuesConverter;
		schedulesCount = valuesConverter.getSchedulesCount();
		resources = context.getResources();
		initializeColors(valuesConverter.getRangesCount());
		valuesCount = valuesConverter.getValuesCount();
		surfaceHolder.addCallback(surfaceHolderCallback);
	}

	private void initializeColors(int colorsCount)
	{
		// Range i is drawn with the color resource sh_color_(i+1), found by name at run time.
		colorsTable = new int[colorsCount];
		for (int currentColour = 1; currentColour <= colorsCount; currentColour++)
		{
			int color = resources.getIdentifier("sh_color_" + currentColour, "color", context.getPackageName());
			colorsTable[currentColour - 1] = resources.getColor(color);
		}
	}

	public void initialize()
	{
		schHeight = surfaceView.getHeight();
		schWidth = surfaceView.getWidth();
		// For a 1080 px wide surface the margin is 108 px, split half left and half right. With a
		// 1 dp gap of 3 px, each bar is (1080 - 108) / 48 - 3 = 17.25 px, and bars step by 20.25
		// px.
		marginSize = (int) (schWidth * 0.1);
		barHorizontalMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		singleBarWidth = ((schWidth - marginSize) / 48) - barHorizontalMargin;
		singleBarHeight = schHeight - marginSize;
		barWithMargin = singleBarWidth + barHorizontalMargin;
		// A transparent format lets cleared areas show the views behind the surface.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
	}

	public void redraw()
	{
		try
		{
			// Each call starts its own task. If the surface is not ready, lockCanvas returns null
			// and nothing is drawn.
			new DrawingAsyncTask().execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void drawLabels(Canvas canvas)
	{
		if (barsLeftEdges.length != 0)
		{
			Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);
			int labelColor = Color.BLACK;
			painter.setColor(labelColor);
			float labelSize = 10;
			labelSize *= context.getResources().getDisplayMetrics().scaledDensity;
			painter.setTextSize(labelSize);
			// Every fourth slot is two hours, so the labels read 0, 2 and so on up to 24. Index 48
			// is the extra right edge.
			for (int time = 0; time <= 48; time += 4)
			{
				String timeLabelTxt = Integer.toString(time / 2);
				// Labels sit in the bottom margin, a sixth of the margin above the surface's
				// bottom.
				canvas.drawText(timeLabelTxt, barsLeftEdges[time], schHeight - (marginSize / 6), painter);
			}
		}
		else
		{
			Log.e("drawLabels error", "No bars edges set");
		}
	}

	public void drawBars(Canvas canvas)
	{
		int[] segmentSource = getRangesValuesWithColorMapping(fragmentPosition);
		Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);
		barsLeftEdges = new float[49];
		for (int slot = 0; slot < 48; slot++)
		{
			// Free slots get a dark bar a tenth of the full height, so the empty parts of the day
			// stay visible.
			if (segmentSource[slot] != -1)
			{
				painter.setColor(colorsTable[segmentSource[slot]]);
				canvas.drawRect(new RectF(slot * barWithMargin + marginSize / 2,
										  schHeight - marginSize / 2 - singleBarHeight,
										  slot * barWithMargin + singleBarWidth + marginSize / 2,
										  schHeight - marginSize / 2),
								painter);
			}
			else
			{
				painter.setColor(resources.getColor(R.color.econet_darkblue));
				canvas.drawRect(new RectF(slot * barWithMargin + marginSize / 2,
										  schHeight - marginSize / 2 - singleBarHeight * 0.1f,
										  slot * barWithMargin + singleBarWidth + marginSize / 2,
										  schHeight - marginSize / 2),
								painter);
			}
			barsLeftEdges[slot] = slot * barWithMargin + marginSize / 2;
		}
		barsLeftEdges[48] = 48 * barWithMargin + marginSize / 2;
	}

	public int[] getRangesValuesWithColorMapping(int fragmentPosition)
	{
		// Each index is a half-hour slot, and its value is the covering range index, or -1 when
		// the slot is free.
		int[] result = new int[48];
		Arrays.fill(result, -1);
		valuesConverter.getRangesGroups(fragmentPosition);
		for (int rangeIdx = 0; rangeIdx < valuesConverter.getRangesCount(); rangeIdx++)
		{
			int[] range = valuesConverter.getRangeValue(this.fragmentPosition, rangeIdx);
			// Only ranges with both ends set are drawn, so an empty -1/-1 range is skipped.
			if (range != null && range[0] >= 0 && range[1] >= 0)
			{
				int colorId = rangeIdx;
				if (range[0] == -1 && range[1] == -1)
					colorId = -1;
				// An end before the start wraps past midnight, so 44 to 4 fills slots 44-47 and
				// 0-3. The end slot itself is not filled, and a start equal to the end fills
				// nothing. Where ranges overlap, a later range overwrites an earlier one.
				if (range[1] < range[0])
				{
					Arrays.fill(result, range[0], 48, colorId);
					Arrays.fill(result, 0, range[1], colorId);
				}
				else
					Arrays.fill(result, range[0], range[1], colorId);
			}
		}
		return result;
	}

	/**
	 * Blends linearly from border2 at gradation 0 toward border1 at gradation equal to gradations,
	 * with alpha fixed at 230. Halfway through 10 gradations, red is 0 + 25.5 × 5, stored as 127.
	 */
	private int getValueColor(int gradation, int gradations)
	{
		int ALPHA = 230;
		int[] border1 = new int[]{ALPHA, 255, 51, 0};//czerwony
		int[] border2 = new int[]{ALPHA, 0, 141, 150};
		int[] finalResult = new int[4];
		finalResult[0] = ALPHA;
		for (int k = 1; k < finalResult.length; k++)
		{
			finalResult[k] = (int) (border2[k] + ((float) (border1[k] - border2[k]) / gradations) * gradation);
		}
		return Color.argb(finalResult[0], finalResult[1], finalResult[2], finalResult[3]);
	}

	/**
	 * Draws off the main thread, and the canvas is posted only when the lock succeeded.
	 */
	private class DrawingAsyncTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object[] objects)
		{
			Canvas canvas = null;
			try
			{
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null)
				{
					// CLEAR wipes the previous frame to transparent before the new bars are drawn.
					canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					drawBars(canvas);
					// Labels come after bars because they use the barsLeftEdges that drawBars
					// fills.
					drawLabels(canvas);
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

}
