/*
 * Checks that HeatYieldActivity's chart draws each of its four periods with the right number of
 * bars and the right labels under them. The SurfaceView is shadowed by RecordingSurfaceView, so
 * every frame the activity posts keeps its texts and rectangles. For each spinner selection, the
 * test waits until the latest posted frame counts rectangles in the bar colour and collects the
 * texts on the label baseline, and both must match the expected lists.
 */
package com.renterio.pl.econet.heatYield;

import static org.junit.Assert.assertEquals;

import android.view.SurfaceView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.pl.econet.AppHarness;
import com.renterio.pl.econet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The shadow replaces every SurfaceView's holder, so the activity's drawing lands in frames that
 * can be recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSurfaceView.class)
public class HeatYieldActivityTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        // The harness is started with no stub file.
        app = new AppHarness(null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void drawsTheBarsAndLabelsOfEachPeriod() throws Exception {
        final HeatYieldActivity activity = Robolectric.buildActivity(HeatYieldActivity.class).setup().get();
        assertEquals(activity.getString(R.string.heat_yield_graphs), ((TextView) activity.findViewById(R.id.tvsHeatTitle)).getText().toString());
        Spinner periods = activity.findViewById(R.id.heatSpinner);
        assertEquals(4, periods.getCount());
        final SurfaceView surface = activity.findViewById(R.id.heatSurfaceView);
        final RecordingSurfaceView recorder = Shadow.extract(surface);

        final String[][] labels = {{"1", "2", "3", "4", "5", "6", "7"}, {"1", "6", "11", "16", "21", "26", "31"},
                {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"}, {"2016", "2017", "2018", "2019"}};
        // Each period's bar count matches the number of its labels, except the month of 31 bars,
        // which labels every fifth day.
        final int[] bars = {7, 31, 12, 4};
        for (int period = 0; period < 4; period++) {
            periods.setSelection(period);
            final int shown = period;
            // Earlier frames may still hold the previous period, so the wait only passes once both
            // the bar count and the labels match the new selection.
            app.waitFor(() -> recorder.posted != null && bars(activity, recorder.posted) == bars[shown]
                    && barLabels(recorder.posted, surface.getHeight()).equals(Arrays.asList(labels[shown])));
        }
    }

    private static int bars(HeatYieldActivity activity, RecordingSurfaceView.Frame frame) {
        int bars = 0;
        for (int color : frame.colors) {
            // Only rectangles in sh_color_1 count as bars, so background or axis rectangles drawn
            // in other colours are left out.
            bars += color == activity.getResources().getColor(R.color.sh_color_1) ? 1 : 0;
        }
        return bars;
    }

    /** The labels under the bars (the axis labels stand at the left edge, higher up). */
    private static List<String> barLabels(RecordingSurfaceView.Frame frame, int height) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < frame.texts.size(); i++) {
            // Bar labels are told apart by their exact baseline 50 px above the surface's bottom,
            // and empty texts drawn there are skipped.
            if (frame.textsY.get(i) == height - 50f && !frame.texts.get(i).isEmpty()) {
                labels.add(frame.texts.get(i));
            }
        }
        return labels;
    }
}
