/*
 * Drives an "em" device's menu end to end under Robolectric against the stub service. openMenu
 * logs in, opens the device and its menu, and waits until the parameters and schedules are loaded.
 * follow builds each next screen from the intent the previous one started and pauses the previous
 * one first, so a test that goes back must resume it itself. Lists are read through freshly built
 * adapter rows. Private state, the editor's schedule slots and the service's poll flags, is read
 * through reflection. Each test builds its own AppHarness in openMenu, and tearDown stops its
 * server process.
 */
package com.renterio.pl.econet;

import static com.renterio.pl.econet.EcoMaxDeviceActivityTest.openDevice;
import static com.renterio.pl.econet.EcoMaxDeviceActivityTest.started;
import static com.renterio.pl.econet.EcoMaxDeviceActivityTest.untilUpdated;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.pl.econet.EcoMax.EcoMaxDeviceActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device menu of an "em" device and the screens it opens, reached from the controller screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {

    /**
     * Assigned in openMenu and used by tearDown, so each test goes through openMenu.
     */
    private AppHarness app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** Starts the stand-in with the data file, opens the device and its menu, and waits for its lists and schedules. */
    private ActivityController<DeviceMenu> openMenu(String data, String uid) throws Exception {
        app = new AppHarness(data);
        EcoMaxDeviceActivity device = openDevice(app, uid);
        // The click must start the menu activity whose intent started then reads, so the test
        // waits for the button to become clickable first.
        app.waitFor(() -> device.findViewById(R.id.menuButton).isClickable());
        device.findViewById(R.id.menuButton).performClick();
        final ActivityController<DeviceMenu> menu = Robolectric.buildActivity(DeviceMenu.class, started(device)).setup();
        // Waits until at least one parameter and a schedules object are present, because the tests
        // read tiles and lists from the first and open schedule editors from the second.
        app.waitFor(() -> menu.get().deviceParams.size() > 0 && menu.get().schedules != null);
        return menu;
    }

    /** Starts what the activity started, pausing the activity as the system does. */
    private static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
        // started has to read the intent before anything else runs. Pausing the old screen before
        // the new one is set up follows the system's order on a screen change.
        ActivityController<T> next = Robolectric.buildActivity(type, started(from.get()));
        from.pause();
        return next.setup();
    }

    private ActivityController<ParamsViewActivity> openList(ActivityController<DeviceMenu> menu, int tile) {
        menu.get().findViewById(tile).performClick();
        ActivityController<ParamsViewActivity> list = follow(menu, ParamsViewActivity.class);
        // Hands the requests queued by the new list to the service and runs the main thread once,
        // without waiting; tests that need later replies wait for them themselves.
        app.pump();
        return list;
    }

    private static View row(ActivityController<ParamsViewActivity> list, int position) {
        ListView rows = (ListView) list.get().findViewById(R.id.lvParams);
        // getView with no view to reuse builds a fresh row, so each call shows the adapter's
        // current data and colours.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String cell(ActivityController<ParamsViewActivity> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String tabs(ActivityController<ParamsViewActivity> list) {
        TabLayout tabs = (TabLayout) list.get().findViewById(R.id.tlSubSections);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each name is followed by ";", so two tabs read "Living room;Bedroom;" and no tabs
            // read "".
            names.append(tabs.getTabAt(i).getText()).append(";");
        }
        return names.toString();
    }

    @Test
    public void enablesTheTilesOfTheCategoriesTheDeviceHasAndNamesItsPanels() throws Exception {
        // panels.json holds device EM1850: only its thermostat and circuit tiles are on, and the
        // thermostat tile is titled "Panels".
        ActivityController<DeviceMenu> menu = openMenu("src/test/resources/stubs/panels.json", "EM1850");
        assertTrue(menu.get().findViewById(R.id.menuThermostats).isEnabled());
        assertTrue(menu.get().findViewById(R.id.menuCircuits).isEnabled());
        assertFalse(menu.get().findViewById(R.id.menuCWU).isEnabled());
        assertFalse(menu.get().findViewById(R.id.menuBoiler).isEnabled());
        assertEquals("Panels", ((TextView) menu.get().findViewById(R.id.tvMenuThermostats)).getText().toString());
        assertEquals("Living room;Bedroom;", tabs(openList(menu, R.id.menuThermostats)));
        // a circuit section without a panel name keeps its own tab, so each tab shows its section
        menu.resume();
        // openList paused the menu through follow, so it is resumed before its next tile is
        // clicked.
        ActivityController<ParamsViewActivity> circuits = openList(menu, R.id.menuCircuits);
        assertEquals("Circuit;Floor;Garage;", tabs(circuits));
        ((TabLayout) circuits.get().findViewById(R.id.tlSubSections)).getTabAt(1).select();
        // After tab 1, "Floor", is selected, row 0 must read 40 °C.
        assertEquals("40 °C", cell(circuits, 0, R.id.tvItemParamValue));
    }

    @Test
    public void editsListedValuesWithinTheirLimitsUntilTheDeviceReportsThem() throws Exception {
        final ActivityController<ParamsViewActivity> list = openList(openMenu(null, "EM1001"), R.id.menuCWU);
        final ListView rows = (ListView) list.get().findViewById(R.id.lvParams);
        // Row 1 is the hot water set temperature at 50 °C, and row 2 is not editable.
        assertEquals("Hot water set temperature", cell(list, 1, R.id.tvItemParamName));
        assertEquals("50 °C", cell(list, 1, R.id.tvItemParamValue));
        assertFalse(rows.getAdapter().isEnabled(2));
        rows.performItemClick(row(list, 1), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 20; i++) {
            dialog.findViewById(R.id.btnParamEditValueAdd).performClick();
        }
        // Twenty steps up from 50 stop at 65, not 70, so the dialog holds the value at the
        // parameter's upper limit.
        assertEquals("65", ((TextView) dialog.findViewById(R.id.tvParamEditValue)).getText().toString());
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        // Right after Save the row is disabled and its name greyed. untilUpdated then runs updater
        // rounds until the row is enabled again and reads 65 °C.
        assertFalse(rows.getAdapter().isEnabled(1));
        assertEquals(list.get().getResources().getColor(R.color.econet_gray), ((TextView) row(list, 1).findViewById(R.id.tvItemParamName)).getCurrentTextColor());
        untilUpdated(app, () -> rows.getAdapter().isEnabled(1) && cell(list, 1, R.id.tvItemParamValue).equals("65 °C"));

        // the hot water modes start at 1
        assertEquals("Priority", cell(list, 3, R.id.tvItemParamValue));
        rows.performItemClick(row(list, 3), 3, 0);
        dialog = ShadowDialog.getLatestDialog();
        Spinner modes = (Spinner) dialog.findViewById(R.id.sParamEditValue);
        assertEquals("Priority", modes.getSelectedItem());
        // Spinner position 2 is sent, and the row must come back reading "Schedule".
        modes.setSelection(2);
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        untilUpdated(app, () -> cell(list, 3, R.id.tvItemParamValue).equals("Schedule"));
    }

    @Test
    public void keepsEachCircuitsWeatherRuleAcrossItsTabs() throws Exception {
        ActivityController<ParamsViewActivity> list = openList(openMenu(null, "EM1001"), R.id.menuCircuits);
        ListView rows = (ListView) list.get().findViewById(R.id.lvParams);
        assertEquals("Ground floor;First floor;", tabs(list));
        // circuit 1 is weather controlled, so its set temperature (for the other mode) is off
        assertFalse(rows.getAdapter().isEnabled(1));
        ((TabLayout) list.get().findViewById(R.id.tlSubSections)).getTabAt(1).select();
        // On tab 1, "First floor", row 1 reads 35 °C and is editable, so each tab keeps its own
        // circuit's rule.
        assertEquals("35 °C", cell(list, 1, R.id.tvItemParamValue));
        assertTrue(rows.getAdapter().isEnabled(1));

        // a changed settings version turns the full fetch on though the edits version is the same
        app.waitFor(() -> list.get().deviceVersions.containsKey("settingsParamsVer"));
        // The waitFor makes sure currParamsEditsVer exists, so the fed reply can carry the same
        // edits version together with settings version "2".
        list.get().processServiceData(list.get(), "/service/getMobileDeviceAllCurrentParams", "{\"uid\":\"EM1001\",\"data\":{},"
                + "\"settingsParamsVer\":\"2\",\"currParamsEditsVer\":\"" + list.get().deviceVersions.get("currParamsEditsVer") + "\"}");
        // polled reads the service's flag for that path, which must now be on.
        assertTrue(polled("/service/getMobileDeviceAllParams"));
    }

    @SuppressWarnings("unchecked")
    private boolean polled(String path) throws Exception {
        // servicesActive is private in EcosrvService, so it is read by reflection. A path with no
        // entry yields null, and unboxing that throws NullPointerException.
        Field active = EcosrvService.class.getDeclaredField("servicesActive");
        active.setAccessible(true);
        return ((Map<String, Boolean>) active.get(app.service)).get(path);
    }

    @SuppressWarnings("unchecked")
    private static boolean[] slots(ScheduleActivity schedule, int day) throws Exception {
        Field days = ScheduleActivity.class.getDeclaredField("scheduleArray");
        days.setAccessible(true);
        // The map's keys are Byte, so day is cast: an int would box to an Integer, which never
        // equals a Byte key. The array returned is the editor's own; nothing here copies it.
        return ((HashMap<Byte, boolean[]>) days.get(schedule)).get((byte) day);
    }

    @Test
    public void paintsErasesAndCopiesAThermostatScheduleAndSavesIt() throws Exception {
        final ActivityController<ParamsViewActivity> list = openList(openMenu(null, "EM1001"), R.id.menuThermostats);
        ((ListView) list.get().findViewById(R.id.lvParams)).performItemClick(row(list, 0), 0, 0);
        ActivityController<ScheduleActivity> editor = follow(list, ScheduleActivity.class);
        ScheduleActivity schedule = editor.get();
        // In the default data, day 0 starts with slot 13 set.
        assertTrue(slots(schedule, 0)[13]);
        schedule.findViewById(R.id.btnCheckChange).performClick();
        schedule.findViewById(R.id.btnCheckChange).performClick();
        for (int i = 0; i < 3; i++) {
            schedule.findViewById(R.id.btnRight).performClick();
        }
        schedule.findViewById(R.id.btnCheckChange).performClick();
        schedule.findViewById(R.id.btnCheckChange).performClick();
        // Half the margin plus 14.5 slot widths lands in the middle of slot 14, so the ACTION_MOVE
        // there selects hour 14.
        float x = schedule.marginSize / 2 + schedule.elementSize * 14.5f;
        schedule.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
        assertEquals(14, schedule.selectedHour);
        schedule.findViewById(R.id.btnScheduleCopy).performClick();
        // In the copy dialog the day checkboxes at child positions 2 and 4 are ticked, then the
        // copy is saved.
        LinearLayout days = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.laySchDays);
        ((CheckBox) days.getChildAt(2)).setChecked(true);
        ((CheckBox) days.getChildAt(4)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSchDaysSave).performClick();
        schedule.findViewById(R.id.btnScheduleSave).performClick();
        // receiveResult delivers the editor's result code and intent to the list's
        // onActivityResult, which the separately built controllers would not pass on by
        // themselves.
        shadowOf(list.get()).receiveResult(new Intent(list.get(), ScheduleActivity.class),
                shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());
        // The editor is then torn down and the list resumed, as after a return.
        editor.pause().stop().destroy();
        list.resume();

        // The schedule thermostatSchedule1 is expected to hold, one array per day; untilUpdated
        // waits until the device reports exactly this text.
        final String week = "[[224,5,192,0,63,240],[0,7,192,0,63,240],[224,5,192,0,63,240],[0,7,192,0,63,240],"
                + "[224,5,192,0,63,240],[0,1,255,255,255,248],[0,1,255,255,255,248]]";
        untilUpdated(app, () -> list.get().schedules.getJSONObject("schedules").getJSONObject("ecosterThermostats")
                .getJSONArray("thermostatSchedule1").toString().equals(week));
        ((ListView) list.get().findViewById(R.id.lvParams)).performItemClick(row(list, 0), 0, 0);
        ScheduleActivity reopened = follow(list, ScheduleActivity.class).get();
        // Day 4 as reloaded from the device must equal the closed editor's day 4, with slot 3
        // clear and slot 2 set.
        assertArrayEquals(slots(schedule, 4), slots(reopened, 4));
        assertFalse(slots(reopened, 4)[3]);
        assertTrue(slots(reopened, 4)[2]);
    }

    /** The default data with the house boiler reporting no schedules object. */
    private static String withoutSchedules() throws Exception {
        JSONObject device = new JSONObject(AppHarness.read("stubs/em1001.json"));
        // JSONObject.NULL keeps the "schedules" key present with a JSON null value.
        device.put("schedules", JSONObject.NULL);
        // withDevice puts this text in place of em1001.json in the default data and writes the
        // result to em1001_without_schedules.json under target/.
        return AppHarness.withDevice("em1001.json", device.toString(), "em1001_without_schedules.json");
    }

    /** A touch takes the slot drawn under it; turned with a day shown, the editor keeps that day. */
    @Test
    public void touchesTheSlotDrawnAndKeepsTheDayAcrossATurn() throws Exception {
        final ActivityController<ParamsViewActivity> list = openList(openMenu(null, "EM1001"), R.id.menuThermostats);
        ((ListView) list.get().findViewById(R.id.lvParams)).performItemClick(row(list, 0), 0, 0);
        ActivityController<ScheduleActivity> editor = follow(list, ScheduleActivity.class);
        ScheduleActivity schedule = editor.get();
        // 47.5/48 of the screen width is the middle of the last of 48 equal slots, so selectedHour
        // becomes 47; 30.5/48 gives 30 the same way.
        schedule.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, schedule.screenWidth * 47.5f / 48, 10, 0));
        assertEquals(47, schedule.selectedHour);
        schedule.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, schedule.screenWidth * 30.5f / 48, 10, 0));
        assertEquals(30, schedule.selectedHour);
        ((TabLayout) schedule.findViewById(R.id.tlModesTabs)).getTabAt(3).select();
        // recreate replaces the activity, so the tabs are read from the new instance, where
        // position 3 must still be selected.
        TabLayout days = editor.recreate().get().findViewById(R.id.tlModesTabs);
        assertEquals(3, days.getSelectedTabPosition());
        days.getTabAt(0).select();
        // editor.get() now returns the recreated editor, whose currentDay follows the tab chosen
        // there.
        assertEquals(0, editor.get().currentDay);
    }

    /** With no schedules object from the device, the editor survives a turn and does not close on Save. */
    @Test
    public void staysOpenWithNoScheduleToSave() throws Exception {
        final ActivityController<ParamsViewActivity> list = openList(openMenu(withoutSchedules(), "EM1001"), R.id.menuThermostats);
        ((ListView) list.get().findViewById(R.id.lvParams)).performItemClick(row(list, 0), 0, 0);
        // The editor is recreated before Save, so the case with no schedules has to work in the
        // new instance too.
        ScheduleActivity schedule = follow(list, ScheduleActivity.class).recreate().get();
        schedule.findViewById(R.id.btnScheduleSave).performClick();
        // Save leaves the editor open and shows the save error toast instead.
        assertFalse(schedule.isFinishing());
        assertEquals(schedule.getString(R.string.evt_menu_struct_schedule_save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheAlarmsWithDatesAndNames() throws Exception {
        ActivityController<DeviceMenu> menu = openMenu(null, "EM1001");
        menu.get().findViewById(R.id.menuAlarms).performClick();
        final ListView alarms = (ListView) follow(menu, DeviceAlarmsActivity.class).get().findViewById(R.id.lvDeviceAlarms);
        // Runs updater rounds until the alarm list has an adapter.
        untilUpdated(app, () -> alarms.getAdapter() != null);
        // The expected names of rows 0 to 3, in order.
        String[] names = {"No fuel", "Mixer 1 sensor damaged", "Unknown alarm", "Boiler overheated"};
        for (int i = 0; i < names.length; i++) {
            View row = alarms.getAdapter().getView(i, null, alarms);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvAlarmValue)).getText().toString());
        }
        View last = alarms.getAdapter().getView(3, null, alarms);
        // Row 3 shows its start time and "pending" as its end.
        assertEquals("2024-03-01 21:05", ((TextView) last.findViewById(R.id.tvAlarmDateFrom)).getText().toString());
        assertEquals("pending", ((TextView) last.findViewById(R.id.tvAlarmDateTo)).getText().toString());
    }

    @Test
    public void aLoginChangedInTheSettingsClosesTheMenu() throws Exception {
        ActivityController<DeviceMenu> menu = openMenu(null, "EM1001");
        menu.get().findViewById(R.id.menuSettings).performClick();
        ActivityController<AboutActivity> about = follow(menu, AboutActivity.class);
        assertEquals("Version 1.7.5", ((TextView) about.get().findViewById(R.id.tvAboutVersion)).getText().toString());
        about.get().findViewById(R.id.btnAboutLicense).performClick();
        // Pumps so that the license dialog fragment is added and has a dialog to read.
        app.pump();
        DialogFragment license = (DialogFragment) about.get().getFragmentManager().findFragmentByTag("license");
        assertEquals(about.get().getString(R.string.license_body),
                ((TextView) license.getDialog().findViewById(R.id.tvContent)).getText().toString());
        // Logging out brings up the login dialog, and logging in as another user stores a new
        // token, which the waitFor checks.
        about.get().findViewById(R.id.btnAboutLogout).performClick();
        app.login("guest", "guest123");
        app.waitFor(() -> AppHarness.loggedIn(about.get()));
        about.pause().stop().destroy();
        // Resuming the menu after the login changed makes it show the toast and finish.
        menu.resume();
        assertEquals("The login has changed", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.get().isFinishing());
    }
}
