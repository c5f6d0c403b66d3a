/*
 * Robolectric tests of the two schedule editors EVT_Schedule2Activity and EVT_Schedule3Activity.
 * setUp opens section 0 of GM3001's menu and waits for schedule 2's data. start() then fires the
 * section's own editor intent and points it at the editor under test. The tests edit time ranges
 * through picker dialogs and spinners, copy one mode's ranges onto another, and save. values()
 * reads back what the section then holds for schedule 2. Other tests recreate an editor, or stop
 * it while its pages are still being built, and check what its pages show afterwards.
 */
package com.renterio.pl.econet.EconVentTronic;

import static com.renterio.pl.econet.EconVentTronic.Gm3App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.renterio.pl.econet.AppHarness;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.ScheduleFragment;
import com.renterio.pl.econet.Schedules.ThirdTry.EVT_Schedule3Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The two earlier schedule editors, which nothing in the app starts: the host starts them with the
 * extras the section screen gives the schedule editor (a tall screen shows their ranges).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class EVT_Schedule2And3ActivityTest {

    private AppHarness app;
    /**
     * Used by the helpers: start takes the editor intent from it and values reads the saved
     * schedule back from it.
     */
    private ActivityController<EVT_MenuParams> section;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(null);
        section = Gm3App.openSection(Gm3App.openMenu(app, "GM3001"), 0);
        // Update rounds run until the section holds all data of schedule 2, the schedule the
        // editors receive and values() reads.
        Gm3App.poll(app, () -> section.get().getSchedulesData().containsAllDataAbout(2));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The extras of the air flow schedule (choices), as the section gives them to its editor. */
    private Intent start(Class<?> editor) {
        ((TabLayout) section.get().findViewById(R.id.tlSubSections)).getTabAt(1).select();
        ListView rows = section.get().findViewById(R.id.lvParams);
        // Clicking row 2 of the Schedules tab makes the section start its editor.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        // Robolectric only records the started intent, so it is reused with setClass pointing at
        // the editor under test, keeping every extra.
        return shadowOf(section.get()).getNextStartedActivity().setClass(section.get(), editor);
    }

    private void pickTime(View time, int hour, int halfHour) {
        // Clicking a time view opens the picker dialog. Its minute picker counts half hours, so
        // hour 23 with value 1 shows as 23:30.
        time.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npHours)).setValue(hour);
        ((NumberPicker) picker.findViewById(R.id.npMinutes)).setValue(halfHour);
        // Saving the picker writes the chosen time into the range view, as the later text checks
        // show.
        picker.findViewById(R.id.saveEdition).performClick();
    }

    /** The editor saves and closes; the stand-in then holds the workdays' second range. */
    private void saved(ActivityController<?> editor, String range) throws Exception {
        // After save the editor is taken through pause, stop and destroy by hand, because
        // Robolectric does not run the lifecycle of a finished activity.
        editor.get().findViewById(R.id.btnScheduleSave).performClick();
        editor.pause().stop().destroy();
        // Polls until the second range of the section's schedule 2 matches the expected JSON, e.g.
        // [[9,0],[16,0],90] for start 9:00, stop 16:00 and value 90.
        Gm3App.poll(app, () -> values().getJSONArray(1).toString().equals(range));
    }

    private JSONArray values() throws Exception {
        // The first array of schedule 2's values; within it index 0 is the first range and index 1
        // the second.
        return section.get().getSchedulesData().getValues(2).getJSONArray(0);
    }

    @Test
    public void schedule2ShowsTheRangesAndSavesAnEditedOne() throws Exception {
        Intent intent = start(EVT_Schedule2Activity.class);
        // The first range's 45 is no choice's value: it goes back as it came.
        intent.putExtra("values", intent.getStringExtra("values").replace("[[6,0],[8,0],90]", "[[6,0],[8,0],45]"));
        // setup runs create, start and resume, but the pages' range lists appear only later, so
        // they are awaited below.
        final ActivityController<EVT_Schedule2Activity> editor = Robolectric.buildActivity(EVT_Schedule2Activity.class, intent).setup();
        // A one-element array lets the lambda store the list it finds, since captured locals must
        // be effectively final.
        final ListView[] ranges = new ListView[1];
        app.waitFor(() -> {
            Gm3App.frame(app);
            for (Fragment page : editor.get().getSupportFragmentManager().getFragments()) {
                // Only the page at position 0 is taken, and only once its view exists. The wait
                // ends when more than two ranges show, so child 1 is laid out.
                if (((ScheduleFragment) page).getFragmentPosition() == 0 && page.getView() != null) {
                    ranges[0] = page.getView().findViewById(R.id.flScheduleEditionContainer).findViewById(R.id.lvSchedules);
                }
            }
            return ranges[0] != null && ranges[0].getChildCount() > 2;
        });
        View range = ranges[0].getChildAt(1);
        assertEquals("8:00", text(range, R.id.rangeStart));
        assertEquals("Low", ((Spinner) range.findViewById(R.id.sVentUserMode)).getSelectedItem());

        pickTime(range.findViewById(R.id.rangeStart), 9, 0);
        assertEquals("9:00", text(range, R.id.rangeStart));
        ((Spinner) range.findViewById(R.id.sVentUserMode)).setSelection(2);
        // A frame runs the spinner's posted selection callback before save reads the range.
        Gm3App.frame(app);
        saved(editor, "[[9,0],[16,0],90]");
        assertEquals("[[6,0],[8,0],45]", values().getJSONArray(0).toString());
    }

    @Test
    public void schedule2LeftWhileBuildingItsPagesHasThemOnReturn() throws Exception {
        Intent intent = start(EVT_Schedule2Activity.class);
        // Work sent off the main thread runs only once the editor is left (state saved, stopped).
        List<Runnable> later = new ArrayList<>();
        // Tasks the editor hands to its AsyncTask executor are queued in this list instead of
        // running.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        ActivityController<EVT_Schedule2Activity> editor = Robolectric.buildActivity(EVT_Schedule2Activity.class, intent).setup();
        Gm3App.frame(app);
        // The editor saves its state and stops while those tasks are still queued.
        editor.pause().saveInstanceState(new Bundle()).stop();
        // Passing null clears the override before the queued tasks are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : later) {
            task.run();
        }
        // After the return the first page holds exactly one child fragment, although its pages
        // were built only after the state was saved.
        editor.restart().start().resume();
        Gm3App.frame(app);
        Fragment page = editor.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, page.getChildFragmentManager().getFragments().size());
    }

    /** The ranges list of the editor's page (mode) at this position, once it shows its ranges. */
    private ListView page(final ActivityController<EVT_Schedule2Activity> editor, final int position) throws Exception {
        // A holder for the lambda, as in the first test.
        final ListView[] ranges = new ListView[1];
        app.waitFor(() -> {
            Gm3App.frame(app);
            for (Fragment page : editor.get().getSupportFragmentManager().getFragments()) {
                if (((ScheduleFragment) page).getFragmentPosition() == position && page.getView() != null) {
                    ranges[0] = page.getView().findViewById(R.id.flScheduleEditionContainer).findViewById(R.id.lvSchedules);
                }
            }
            // Pages whose view is not made yet are skipped; the wait ends once the chosen page
            // shows at least one range.
            return ranges[0] != null && ranges[0].getChildCount() > 0;
        });
        return ranges[0];
    }

    /** After a rotation the restored weekend page shows the workdays' ranges copied onto it. */
    @Test
    public void schedule2ShowsRangesCopiedAfterARotation() throws Exception {
        ActivityController<EVT_Schedule2Activity> editor = Robolectric.buildActivity(EVT_Schedule2Activity.class,
                start(EVT_Schedule2Activity.class)).setup();
        // Waits for page 1 to show its ranges before recreating, so the rotation comes after they
        // were shown.
        page(editor, 1);
        editor.recreate();
        // Looked up again, because recreate builds new fragments and views.
        final ListView weekend = page(editor, 1);
        final String workdays = text(page(editor, 0).getChildAt(0), R.id.rangeStart);
        // The two pages start differently before the copy, so the final wait can only pass through
        // the copy.
        assertNotEquals(workdays, text(weekend.getChildAt(0), R.id.rangeStart));

        editor.get().findViewById(R.id.btnScheduleCopy).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        // A frame lays out the modes list so its children exist to be clicked.
        Gm3App.frame(app);
        ((ListView) copy.findViewById(R.id.lvModes)).getChildAt(1).findViewById(R.id.laySchDaysPon).performClick();
        copy.findViewById(R.id.btnSchDaysSave).performClick();
        // Each round runs a frame, then compares the first start time of page 1 with that of page
        // 0.
        app.waitFor(() -> {
            Gm3App.frame(app);
            return text(weekend.getChildAt(0), R.id.rangeStart).equals(workdays);
        });
    }

    @Test
    public void schedule3ShowsTheRangesCopiesAModeAndSaves() throws Exception {
        Intent intent = start(EVT_Schedule3Activity.class);
        // The weekend's first range holds 45, no choice's value: copied, it goes back as it came.
        intent.putExtra("values", intent.getStringExtra("values").replace("[[9,0],[22,0],60]", "[[9,0],[22,0],45]"));
        final ActivityController<EVT_Schedule3Activity> editor = Robolectric.buildActivity(EVT_Schedule3Activity.class, intent).setup();
        // Schedule 3 shows one list for the mode chosen in its tabs; after a frame it shows tab
        // 0's ranges, starting at 6:00.
        Gm3App.frame(app);
        final ListView ranges = editor.get().findViewById(R.id.listFragment).findViewById(R.id.lvSchedules);
        assertEquals("6:00", text(ranges.getChildAt(0), R.id.rangeStart));

        ((TabLayout) editor.get().findViewById(R.id.tlModesTabs)).getTabAt(1).select();
        Gm3App.frame(app);
        assertEquals("9:00", text(ranges.getChildAt(0), R.id.rangeStart));
        // "-- : --" marks a slot with no range; picking 22:00 as start and 23:30 as stop fills it.
        assertEquals("-- : --", text(ranges.getChildAt(1), R.id.rangeStart));
        pickTime(ranges.getChildAt(1).findViewById(R.id.rangeStart), 22, 0);
        pickTime(ranges.getChildAt(1).findViewById(R.id.rangeStop), 23, 1);
        assertEquals("23:30", text(ranges.getChildAt(1), R.id.rangeStop));

        // Picking child 0 in the copy dialog copies the shown mode's ranges onto the first mode,
        // and save sends them.
        editor.get().findViewById(R.id.btnScheduleCopy).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        Gm3App.frame(app);
        ((ListView) copy.findViewById(R.id.lvModes)).getChildAt(0).findViewById(R.id.laySchDaysPon).performClick();
        copy.findViewById(R.id.btnSchDaysSave).performClick();
        // The copied new range arrives in the first mode with value 30.
        saved(editor, "[[22,0],[23,30],30]");
        assertEquals("[[9,0],[22,0],45]", values().getJSONArray(0).toString());
    }

    @Test
    public void schedule3RecreatedShowsOneRangeList() throws Exception {
        ActivityController<EVT_Schedule3Activity> editor = Robolectric.buildActivity(EVT_Schedule3Activity.class,
                start(EVT_Schedule3Activity.class)).setup();
        Gm3App.frame(app);
        // recreate saves state, destroys the activity and creates a new one, as a rotation does.
        editor.recreate();
        Gm3App.frame(app);
        // Exactly one child in the container shows that the range list was not added a second time
        // on recreation.
        assertEquals(1, ((ViewGroup) editor.get().findViewById(R.id.listFragment)).getChildCount());
    }
}
