/*
 * Drives the "em" controller screen under Robolectric against the stub service, from the device
 * list down to the page views. setUp starts a fresh AppHarness for each test, and tearDown stops
 * it. The static helpers are shared with DeviceMenuTest. They log in, follow the list click into
 * EcoMaxDeviceActivity through a parcelled intent, and run updater rounds until the device reports
 * a change. Edits go through the app's dialogs, or through processServiceData with hand-written
 * replies to force a new screen structure.
 */
package com.renterio.pl.econet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.pl.econet.EcoMax.EcoMaxDeviceActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The controller screen of an "em" device (stubs/em1001.json, em1002.json), opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class EcoMaxDeviceActivityTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Logs in at the app's start and opens the device from the list, as a user would. */
    static EcoMaxDeviceActivity openDevice(AppHarness app, String uid) throws Exception {
        // Each call builds a fresh MainActivity, whose login dialog the harness then fills.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.login("demo", "demo123");
        final ListView list = (ListView) main.findViewById(R.id.lvMainDevices);
        app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Clicks every row whose item text contains uid, so the uid should match a single row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(uid)) {
                // performItemClick with a null view calls the list's item click listener as a tap
                // on that position would.
                list.performItemClick(null, i, 0);
            }
        }
        return Robolectric.buildActivity(EcoMaxDeviceActivity.class, started(main)).setup().get();
    }

    /** The intent the activity started last, passed through a parcel as the system passes it. */
    static Intent started(Activity activity) {
        // This call only drains the plain started queue. The intent used comes from the for-result
        // queue, so the activity must have started its next screen for a result.
        shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
        // Rewinds the parcel after writing, or createFromParcel would read from its end. The
        // rebuilt intent carries unparcelled copies of the extras, as a screen started by the
        // system receives them.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Opens the house boiler and waits for its pages. */
    static EcoMaxDeviceActivity openPages(AppHarness app) throws Exception {
        EcoMaxDeviceActivity device = openDevice(app, "EM1001");
        final ViewPager pager = (ViewPager) device.findViewById(R.id.devicePager);
        // Waits until the pager has an adapter with at least one page.
        app.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return device;
    }

    /** Lets the screen updater run its rounds until the condition holds. */
    static void untilUpdated(final AppHarness app, final Callable<Boolean> condition) throws Exception {
        app.waitFor(() -> {
            // Each poll first moves the main looper on by one UPDATE_INTERVAL, so the updater runs
            // a round before the condition is checked.
            app.nextUpdate();
            return condition.call();
        });
    }

    static String text(View root, Object tag) {
        // findViewWithTag returns the first view in the tree with an equal tag, so a tag used on
        // several pages reads the first one found.
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    static String text(Activity activity, Object tag) {
        // Searches the whole window, starting at its decor view.
        return text(activity.getWindow().getDecorView(), tag);
    }

    @Test
    public void showsOnePagePerScreenWithTitleIconValuesAndModes() throws Exception {
        EcoMaxDeviceActivity device = openPages(app);
        ViewPager pager = (ViewPager) device.findViewById(R.id.devicePager);
        String[] titles = {"Panel 1: Ground floor", "Hot water", "Boiler", "Ground floor", "First floor"};
        // EM1001 reports five screens, each with its own page, title and tab icon.
        assertEquals(titles.length, pager.getAdapter().getCount());
        // The tab strip's first child holds one view per tab, and each tab's first child is its
        // icon.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) device.findViewById(R.id.stTabControl)).getChildAt(0);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            assertNotNull(((ImageView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getDrawable());
        }
        assertEquals("21.3°C", text(pager, "ecoSterTemp"));
        assertEquals("Comfort", text(pager, "ecoSterMode"));
        assertEquals("Priority", text(pager, "cwuMode"));
        assertEquals("Work", text(pager, "boilerWorkMode"));
        assertEquals("14.5 kW", text(pager, "boilerPower"));
    }

    @Test
    public void editsValuesWithinLimitsAndModesByNameUntilTheDeviceReportsThem() throws Exception {
        final EcoMaxDeviceActivity device = openPages(app);
        final View button = device.findViewById(R.id.btnEditBoilerTemp);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView value = (TextView) dialog.findViewById(R.id.tvParamEditValue);
        assertEquals("65", value.getText().toString());
        for (int i = 0; i < 20; i++) {
            dialog.findViewById(R.id.btnParamEditValueAdd).performClick();
        }
        // Twenty steps up from 65 stop at 80, the edit limit, and one step down then gives 79.
        assertEquals("80", value.getText().toString());
        dialog.findViewById(R.id.btnParamEditValueOdd).performClick();
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        // After Save the edit button stays selected and the page keeps 65°C; untilUpdated waits
        // until the device reports 79°C and the button is cleared.
        assertTrue(button.isSelected());
        assertEquals("65°C", text(device, "tempCOSet"));
        untilUpdated(app, () -> text(device, "tempCOSet").equals("79°C") && !button.isSelected());

        // hot water's modes start at 1: the spinner shows the mode the device has and sends the chosen one
        device.findViewById(R.id.btnEditCWUMode).performClick();
        dialog = ShadowDialog.getLatestDialog();
        Spinner modes = (Spinner) dialog.findViewById(R.id.sParamEditValue);
        assertEquals("Priority", modes.getSelectedItem());
        // Position 2 must come back as "Schedule".
        modes.setSelection(2);
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        untilUpdated(app, () -> text(device, "cwuMode").equals("Schedule"));

        // the hot water temperature has a key, so it goes by setMobileRmCurrNewParam
        device.findViewById(R.id.btnEditCWUTemp).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnParamEditValueAdd).performClick();
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        // One step up must come back as 51°C.
        untilUpdated(app, () -> text(device, "tempCWUSet").equals("51°C"));
    }

    @Test
    public void keyboardEditionSendsTheMinimumForAnEmptyInput() throws Exception {
        final EcoMaxDeviceActivity device = openPages(app);
        // A bare parameter with KEYBOARD_EDITION, so the dialog takes typed text. The emptied
        // input must reach the page as 40°C, the minimum.
        EditableParam param = new EditableParam(40, 80, "1", 0, 65, (byte) 0, "");
        param.setAdditionalEditInfo(Arrays.asList("KEYBOARD_EDITION"));
        // Page 2 is the "Boiler" page, which shows tempCOSet by tag.
        EconetFragment boiler = (EconetFragment) device.econetAdapter.getFragment(2);
        FragmentEditDialog dialog = new FragmentEditDialog(boiler, "", "tempCOSet", param, R.id.btnEditBoilerTemp, null, null);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.etParamEditValue)).setText("");
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        untilUpdated(app, () -> text(device, "tempCOSet").equals("40°C"));
    }

    @Test
    public void bitRulesClearTheOtherMasksAndLeaveAClearBitClear() throws Exception {
        final EcoMaxDeviceActivity device = openPages(app);
        EconetFragment boiler = (EconetFragment) device.econetAdapter.getFragment(2);
        // Single quotes become double quotes before use. Round 0 starts at 64 and must come back
        // as 66; round 1 starts at 66 and must come back as 64. The two values differ only in the
        // bit of value 2.
        String[] rules = {"[{'bitvals':[1,2]}]", "[{'setbitval':2},{'delbitval':3}]"};
        String[] sent = {"66°C", "64°C"};
        for (int i = 0; i < rules.length; i++) {
            EditableParam param = new EditableParam(-1, -1, "0", 0, 64 + 2 * i, (byte) 0, "");
            param.setValrules(rules[i].replace('\'', '"'));
            FragmentEditDialog dialog = new FragmentEditDialog(boiler, "", "tempCOSet", param, R.id.btnEditBoilerTemp, new String[] {"a", "b"}, null);
            dialog.show();
            ((Spinner) dialog.findViewById(R.id.sParamEditValue)).setSelection(1);
            // Both rounds pick spinner position 1 of the two labels.
            dialog.findViewById(R.id.btnParamEditSave).performClick();
            final String value = sent[i];
            untilUpdated(app, () -> text(device, "tempCOSet").equals(value));
        }
    }

    @Test
    public void theSetTemperatureComesBackWithAThermostatModeThatHasOne() throws Exception {
        final EcoMaxDeviceActivity device = openPages(app);
        final View mode = device.findViewById(R.id.btnEcosterMode);
        String[] names = {"Party", "Comfort"};
        int[] shown = {View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < names.length; i++) {
            mode.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.sParamEditValue)).setSelection(i == 0 ? 5 : 2);
            // Position 5 must come back as "Party" and position 2 as "Comfort", and the mode
            // button must be enabled again after each.
            dialog.findViewById(R.id.btnParamEditSave).performClick();
            final String name = names[i];
            untilUpdated(app, () -> text(device, "ecoSterMode").equals(name) && mode.isEnabled());
            // The set temperature view is invisible with Party and visible with Comfort.
            assertEquals(shown[i], device.findViewById(R.id.ecoster_invisible_fragment).getVisibility());
        }
    }

    @Test
    public void aLockedDeviceShowsTheVersionNoticeAndKeepsTheMenuClosed() throws Exception {
        final EcoMaxDeviceActivity device = openDevice(app, "EM1002");
        // For EM1002 the update notice becomes visible, the menu button is disabled, and a click
        // on it starts no activity.
        app.waitFor(() -> device.findViewById(R.id.tvUpdateRegSoftwareInfo).getVisibility() == View.VISIBLE);
        assertFalse(device.findViewById(R.id.menuButton).isEnabled());
        device.findViewById(R.id.menuButton).performClick();
        assertNull(shadowOf(device).getNextStartedActivityForResult());
    }

    @Test
    public void logsOutFromTheDeviceScreen() throws Exception {
        EcoMaxDeviceActivity device = openPages(app);
        device.findViewById(R.id.logoutButton).performClick();
        // Logout clears the stored token and shows the login dialog.
        assertFalse(AppHarness.loggedIn(device));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rebuildsThePagesWhenTheDeviceReportsAnotherScreen() throws Exception {
        EcoMaxDeviceActivity device = openPages(app);
        ViewPager pager = (ViewPager) device.findViewById(R.id.devicePager);
        // a key of no known screen gets no page, and the screens after it keep theirs
        String structure = "[{'key':'ecoSterTemp1','data':{}},{'key':'tempCWU','data':{}},{'key':'fanPanel','data':{}},{'key':'tempCO','data':{}},"
                + "{'key':'mixerTemp1','data':{}},{'key':'mixerTemp2','data':{}},{'key':'mixerTemp3','data':{'mixerTemp3':{'type':1,'unit':0}}}]";
        // Seven keys minus the one unknown give six pages, and tempCO, the fourth key, lands at
        // page 2, "Boiler".
        device.processServiceData(device, "/service/getMobileDeviceSysParams",
                ("{'uid':'EM1001','regType':0,'paramsStructure':" + structure + "}").replace('\'', '"'));
        // The value for mixerTemp3, which page 5 shows.
        device.processServiceData(device, "/service/getMobileDeviceParams", "{\"uid\":\"EM1001\",\"curr\":{\"mixerTemp3\":30.5}}");
        device.processServiceData(device, "/service/getMobileDeviceEditableParams", "{\"uid\":\"EM1001\",\"data\":{}}");
        // Jumps to page 5 without animation so that its fragment is created, and pump then runs
        // the queued work.
        pager.setCurrentItem(5, false);
        app.pump();
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Boiler", pager.getAdapter().getPageTitle(2));
        // Page 5's view shows the reported 30.5 with its unit.
        assertEquals("30.5°C", text(device.econetAdapter.getFragment(5).getView(), "mixerTemp"));
    }
}
