/*
 * Shadows SurfaceView with a holder whose lockCanvas hands out a fresh recording Frame and whose
 * unlockCanvasAndPost stores that frame in posted. The view's own drawing code therefore runs
 * unchanged, and a test can read the last posted frame's texts, baselines, rectangles and paint
 * colours. Each lock starts an empty frame, so posted only ever shows a single complete frame.
 */
package com.renterio.pl.econet.heatYield;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** A SurfaceView whose surface takes drawing: each posted frame keeps the texts and rectangles drawn. */
@Implements(SurfaceView.class)
public class RecordingSurfaceView extends ShadowSurfaceView {

    /** What one frame drew: texts with their baseline, rectangles with their colour. */
    public static class Frame extends Canvas {
        public final List<String> texts = new ArrayList<>();
        public final List<Float> textsY = new ArrayList<>();
        public final List<RectF> rects = new ArrayList<>();
        public final List<Integer> colors = new ArrayList<>();

        /**
         * A Canvas needs a bitmap to draw into. The recorded calls do not draw, so a small one is
         * enough for any other calls the view makes.
         */
        Frame() {
            super(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // texts and textsY grow together, so the same index pairs each text with its baseline.
            textsY.add(y);
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            rects.add(rect);
            // The paint's colour is read when the call is made, since the drawing code may go on
            // to change that Paint.
            colors.add(paint.getColor());
        }
    }

    /**
     * Volatile because it is written wherever the frame gets posted and read by the test's waiting
     * loop.
     */
    public volatile Frame posted;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return new Frame();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Only frames handed out by lockCanvas come back here, so the cast to Frame holds.
            posted = (Frame) canvas;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
