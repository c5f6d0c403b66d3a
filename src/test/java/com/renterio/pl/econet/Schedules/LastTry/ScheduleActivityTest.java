/*
 * Tests the schedule editor that opens from the schedules tab of a device section. setUp serves a
 * device file changed by pastMidnight, opens the device menu and its first section, waits until
 * schedule data is loaded, and moves to the schedules tab. Each test opens a schedule from a row
 * of that list, edits ranges through the configure button, the time dialogs and the summary's
 * picker, and then checks the converter's values or the error marks on the rows. save() and the
 * back steps return the editor's result to the section, and tests that save poll the section's
 * data until the device reflects the change. The editor field always holds the controller of the
 * most recently opened editor, which save() relies on.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import static com.renterio.pl.econet.EconVentTronic.Gm3App.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.renterio.pl.econet.AppHarness;
import com.renterio.pl.econet.EconVentTronic.EVT_DeviceMenu;
import com.renterio.pl.econet.EconVentTronic.EVT_MenuParams;
import com.renterio.pl.econet.EconVentTronic.Gm3App;
import com.renterio.pl.econet.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;

/** A tall screen, so that the list shows every range. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ScheduleActivityTest {

    private AppHarness app;
    /**
     * The section activity that stays open under every editor and owns the schedule data the tests
     * read back.
     */
    private ActivityController<EVT_MenuParams> section;
    private ListView rows;
    /**
     * Replaced by each open(), so save() and the back calls always act on the latest editor.
     */
    private ActivityController<ScheduleActivity> editor;

    /**
     * Each of these ids serves two purposes: its text is read as the summary value, and tapping it
     * opens the picker.
     */
    private static final int TEMPERATURE = R.id.fragment_schedule_setup_summary_temperature_value_text_view;
    private static final int MODE = R.id.fragment_schedule_setup_summary_mode_value_text_view;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(pastMidnight());
        ActivityController<EVT_DeviceMenu> menu = Gm3App.openMenu(app, "GM3001");
        section = Gm3App.openSection(menu, 0);
        // The poll holds off the tests until the section holds every schedule up to index 2.
        Gm3App.poll(app, () -> section.get().getSchedulesData().containsAllDataAbout(2));
        ((TabLayout) section.get().findViewById(R.id.tlSubSections)).getTabAt(1).select();
        rows = section.get().findViewById(R.id.lvParams);
    }

    /**
     * The default data with weekend ranges that run past midnight into others, one above the
     * temperature maximum, and a fourth schedule whose settings lack the temperature limits.
     */
    private static String pastMidnight() throws Exception {
        // The JSON is edited in place and then written back out as a new stub file for the harness
        // to serve.
        JSONObject device = new JSONObject(AppHarness.read("stubs/gm3001.json"));
        JSONObject schedules = device.getJSONObject("schedules");
        // Schedule 0's tab-1 ranges are read by the test as hour/minute pairs. The second range,
        // from 23:00 to 1:30, runs past midnight into the first, from 1:00 to 3:00. The third,
        // from 22:00 to 2:00, overlaps both, and its 35 is the value above the maximum.
        schedules.getJSONObject("0").getJSONArray("values").put(1, new JSONArray("[[[1,0],[3,0],21],[[23,0],[1,30],20],[[22,0],[2,0],35]]"));
        // The same past-midnight times for the on/off schedule, whose ranges carry no third value.
        schedules.getJSONObject("1").getJSONArray("values").put(1, new JSONArray("[[[1,0],[3,0]],[[23,0],[1,30]],[[22,0],[2,0]]]"));
        // Two identical ranges from 23:00 to 1:00 at the start of schedule 2's tab-1 list, so the
        // first two rows of that tab overlap.
        schedules.getJSONObject("2").getJSONArray("values").getJSONArray(1).put(0, new JSONArray("[[23,0],[1,0],60]")).put(1, new JSONArray("[[23,0],[1,0],30]"));
        // The round trip through toString gives schedule 3 its own copy of schedule 0, whose
        // settings are then cut down to just a type.
        schedules.put("3", new JSONObject(schedules.getJSONObject("0").toString()).put("settings", new JSONObject("{\"type\": 0}")));
        // A fourth row is appended to the section's list, pointing at schedule 3, so open(3) can
        // reach the schedule without limits.
        device.getJSONArray("menu").getJSONObject(0).getJSONArray("options").getJSONObject(1).getJSONArray("params")
                .put(new JSONObject("{\"title\": \"Cooling\", \"sets\": 1, \"param\": \"schHeater\", \"harm\": 3}"));
        return AppHarness.withDevice("gm3001.json", device.toString(), "gm3_past_midnight.json");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void setsATemperatureRangeMarksAnOverlapCopiesTheModeAndSaves() throws Exception {
        ScheduleActivity schedule = open(0);
        // Tab 0 keeps the unchanged data, so none of its ranges start out marked.
        assertFalse(marked(schedule, 0) || marked(schedule, 1) || marked(schedule, 2));
        edit(schedule, 1);
        assertEquals("20.3", text(schedule.findViewById(R.id.listFragment), TEMPERATURE));
        schedule.findViewById(R.id.harm_typed_summary_fragment_cancel_button).performClick();
        Gm3App.frame(app);

        edit(schedule, 2);
        // Time list items 34 and 46, with picker position 120, are stored as the range value {34,
        // 46, 120}. The summary shows position 120 as 22.0.
        pickTime(schedule, R.id.rangeStart, 34);
        pickTime(schedule, R.id.rangeEnd, 46);
        pick(schedule, TEMPERATURE, 120);
        assertEquals("22.0", text(schedule.findViewById(R.id.listFragment), TEMPERATURE));
        submit(schedule);
        assertArrayEquals(new int[] {34, 46, 120}, schedule.getValueConverter().getRangeValue(0, 2));
        TabLayout modes = schedule.findViewById(R.id.tlModesTabs);
        // Tab 1's view in the mode tab strip is enabled after the submit.
        assertTrue(((ViewGroup) modes.getChildAt(0)).getChildAt(1).isEnabled());
        // Items 34 to 46 now clash with range 1, so both rows are marked. Moving the start to 44
        // below clears both marks.
        assertTrue(marked(schedule, 1) && marked(schedule, 2));
        edit(schedule, 2);
        pickTime(schedule, R.id.rangeStart, 44);
        submit(schedule);
        assertFalse(marked(schedule, 1) || marked(schedule, 2));

        schedule.findViewById(R.id.listFragment).findViewById(R.id.btnScheduleCopy).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        Gm3App.frame(app);
        ((ListView) copy.findViewById(R.id.lvModes)).getChildAt(1).findViewById(R.id.laySchDaysPon).performClick();
        copy.findViewById(R.id.btnSchDaysSave).performClick();
        assertArrayEquals(new int[] {44, 46, 120}, schedule.getValueConverter().getRangeValue(1, 2));

        save();
        // Right after the save, the section's row stays disabled until the device answers, and the
        // poll waits for it to turn enabled again.
        assertFalse(rows.getAdapter().isEnabled(0));
        Gm3App.poll(app, () -> rows.getAdapter().isEnabled(0));
        schedule = open(0);
        // Reopening reads the ranges from the section's reloaded data, so the match shows that the
        // save went through.
        assertArrayEquals(new int[] {44, 46, 120}, schedule.getValueConverter().getRangeValue(1, 2));
        edit(schedule, 1);
        assertEquals("20.3", text(schedule.findViewById(R.id.listFragment), TEMPERATURE));
    }

    /**
     * The on/off schedule has a range past midnight beside empty ones: none of them overlap. An
     * empty range of the choices schedule, opened and cancelled, stays empty.
     */
    @Test
    public void setsAnOnOffRangeAndTheModeOfAChoicesRange() throws Exception {
        ScheduleActivity schedule = open(1);
        assertFalse(marked(schedule, 0) || marked(schedule, 1) || marked(schedule, 2));
        edit(schedule, 1);
        pickTime(schedule, R.id.rangeStart, 24);
        pickTime(schedule, R.id.rangeEnd, 26);
        submit(schedule);
        assertFalse(marked(schedule, 0) || marked(schedule, 1));
        save();

        schedule = open(2);
        edit(schedule, 3);
        schedule.findViewById(R.id.harm_typed_summary_fragment_cancel_button).performClick();
        // Cancelling the summary of an empty range leaves it at start and end -1 with value 0.
        assertArrayEquals(new int[] {-1, -1, 0}, schedule.getValueConverter().getRangeValue(0, 3));
        edit(schedule, 1);
        assertEquals("Low", text(schedule.findViewById(R.id.listFragment), MODE));
        pick(schedule, MODE, 2);
        assertEquals("High", text(schedule.findViewById(R.id.listFragment), MODE));
        submit(schedule);
        save();
        // Polls the device data until three things hold: the on/off range start reads 12, the
        // choices range value reads 90, and range 3 of the choices schedule is still empty with a
        // -1 start.
        Gm3App.poll(app, () -> values(1).getJSONArray(0).getJSONArray(1).getJSONArray(0).getInt(0) == 12
                && values(2).getJSONArray(0).getJSONArray(1).getInt(2) == 90
                && values(2).getJSONArray(0).getJSONArray(3).getJSONArray(0).getInt(0) == -1);
    }

    /**
     * Weekend ranges that run past midnight into earlier ones are marked in all three kinds of
     * schedule; a temperature above the maximum is taken as the maximum the picker shows; a range
     * edit survives leaving the screen and coming back. Settings without the limits close the
     * editor.
     */
    @Test
    public void marksRangesRunningPastMidnightPicksWithinTheLimitsAndKeepsAnEditAcrossALeave() throws Exception {
        ScheduleActivity schedule = open(0);
        ((TabLayout) schedule.findViewById(R.id.tlModesTabs)).getTabAt(1).select();
        // The past-midnight ranges from pastMidnight are flagged as soon as the tab opens, before
        // any edit.
        assertTrue(marked(schedule, 0) && marked(schedule, 2));
        edit(schedule, 2);
        // Opening the picker and submitting without turning it stores what the picker shows, so
        // the 35 above the maximum comes back as 30.0.
        schedule.findViewById(TEMPERATURE).performClick();
        Gm3App.frame(app);
        submit(schedule);
        assertEquals("30.0", text(schedule.findViewById(R.id.listFragment), TEMPERATURE));
        schedule.findViewById(R.id.harm_typed_summary_fragment_cancel_button).performClick();
        schedule.onBackPressed();
        // back() is given false here, after a plain back press, where save() gives true after a
        // Save.
        Gm3App.back(editor, section, false);

        schedule = open(1);
        ((TabLayout) schedule.findViewById(R.id.tlModesTabs)).getTabAt(1).select();
        assertTrue(marked(schedule, 0) && marked(schedule, 2));
        edit(schedule, 1);
        pickTime(schedule, R.id.rangeStart, 40);
        // The editor goes through a pause/stop/restart/resume cycle between picking the start and
        // submitting. Start item 40 must still be in the range after that.
        editor.pause().stop().restart().resume();
        submit(schedule);
        assertEquals(40, schedule.getValueConverter().getRangeValue(1, 1)[0]);
        schedule.onBackPressed();
        Gm3App.back(editor, section, false);

        schedule = open(2);
        ((TabLayout) schedule.findViewById(R.id.tlModesTabs)).getTabAt(1).select();
        assertTrue(marked(schedule, 0) && marked(schedule, 1));
        schedule.onBackPressed();
        Gm3App.back(editor, section, false);

        Gm3App.poll(app, () -> section.get().getSchedulesData().containsAllDataAbout(3));
        // Settings without the temperature limits make the editor finish as soon as it opens.
        assertTrue(open(3).isFinishing());
    }

    private JSONArray values(int harmIndex) {
        return section.get().getSchedulesData().getValues(harmIndex);
    }

    /** Opens the schedule of the section's row, as a tap on it does. */
    private ScheduleActivity open(int row) {
        // The row's view comes from the adapter rather than from the list's children, so the click
        // works whichever rows are laid out.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        editor = Gm3App.open(section, ScheduleActivity.class);
        Gm3App.frame(app);
        return editor.get();
    }

    /** Saves the schedule with the list's Save; the editor closes and hands its result back. */
    private void save() {
        editor.get().findViewById(R.id.listFragment).findViewById(R.id.btnScheduleSave).performClick();
        assertTrue(editor.get().isFinishing());
        Gm3App.back(editor, section, true);
    }

    private void edit(ScheduleActivity editor, int range) {
        // Frames before and after the tap let the list lay out its rows first, and then let the
        // summary show.
        Gm3App.frame(app);
        ((ListView) editor.findViewById(android.R.id.list)).getChildAt(range).findViewById(R.id.btnConfigure).performClick();
        Gm3App.frame(app);
    }

    private void pickTime(ScheduleActivity editor, int id, int halfHours) {
        editor.findViewById(id).performClick();
        // The item index is the time picked, so halfHours counts items of the latest alert
        // dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(halfHours);
    }

    /** The picker of the summary: set as a user turns it, then its choice taken with Save. */
    private void pick(ScheduleActivity editor, int viewId, int position) {
        editor.findViewById(viewId).performClick();
        Gm3App.frame(app);
        NumberPicker picker = editor.findViewById(R.id.spUserMode);
        int old = picker.getValue();
        // setValue does not call the value-change listener, so the listener is called by hand to
        // copy a user's turn. It is null when none is set.
        picker.setValue(position);
        NumberPicker.OnValueChangeListener listener = ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(picker, old, position);
        }
        submit(editor);
    }

    private void submit(ScheduleActivity editor) {
        editor.findViewById(R.id.harm_typed_summary_fragment_submit_button).performClick();
        Gm3App.frame(app);
    }

    private boolean marked(ScheduleActivity editor, int range) {
        // The frame first lets pending updates settle the error icon before its visibility is
        // read.
        Gm3App.frame(app);
        View row = ((ListView) editor.findViewById(android.R.id.list)).getChildAt(range);
        return row.findViewById(R.id.ivSchError).getVisibility() == View.VISIBLE;
    }
}
