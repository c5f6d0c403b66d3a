/*
 * Robolectric tests of the device menu and the section screens it opens. They run through Gm3App,
 * so screens are paused, stopped and handed results as the system would do it. The tests check the
 * section list, a parameter edit that travels to the controller and back into the menu, rows
 * without values or with choices, keyboard moves in a parameter list, and the alarms and about
 * screens of a second controller. setUp builds the harness on data whose version fields are
 * rewritten.
 */
package com.renterio.pl.econet.EconVentTronic;

import static com.renterio.pl.econet.EconVentTronic.Gm3App.row;
import static com.renterio.pl.econet.EconVentTronic.Gm3App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renterio.pl.econet.AboutActivity;
import com.renterio.pl.econet.AppHarness;
import com.renterio.pl.econet.DeviceAlarmsActivity;
import com.renterio.pl.econet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EVT_DeviceMenuTest {

    /**
     * The second test rebuilds this harness on other data; tearDown stops whichever instance is
     * held.
     */
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(versionsAt9());
    }

    /** The default data with the ventilation controller's versions at 9: one edit takes them to two digits. */
    private static String versionsAt9() throws Exception {
        // The pattern matches ver": 100 in any case and keeps group 1, so a field ending in ver":
        // 100 ends in ver": 9. In $19 the 9 is literal text because the pattern has only one
        // group.
        String device = AppHarness.read("stubs/gm3001.json").replaceAll("(?i)(ver\": )100", "$19");
        return AppHarness.withDevice("gm3001.json", device, "gm3_versions_at_9.json");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void editsAParameterWithinItsLimitsAndHandsTheValuesBack() throws Exception {
        // openMenu waits for the sections, the editable parameters and the schedules version, so
        // the list is complete here.
        ActivityController<EVT_DeviceMenu> menu = Gm3App.openMenu(app, "GM3001");
        ListView sections = menu.get().findViewById(R.id.lv_sections);
        assertEquals(3, sections.getAdapter().getCount());
        assertEquals("Ventilation", text(sections.getAdapter().getView(0, null, sections), R.id.menu_item_title));
        ImageView icon = sections.getAdapter().getView(0, null, sections).findViewById(R.id.menu_item_icon);
        // The icon is checked through the resource id its drawable was created from, as drawables
        // are not compared directly.
        assertEquals(R.drawable.sch_mode_gray, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("About", text(sections.getAdapter().getView(2, null, sections), R.id.menu_item_title));

        // openSection clicks the section and builds EVT_MenuParams from the intent the menu fired,
        // pausing and stopping the menu around it.
        ActivityController<EVT_MenuParams> section = Gm3App.openSection(menu, 0);
        TabLayout tabs = section.get().findViewById(R.id.tlSubSections);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Schedules", tabs.getTabAt(1).getText());
        final ListView rows = section.get().findViewById(R.id.lvParams);
        final ListAdapter adapter = rows.getAdapter();
        // row builds a fresh view for the position on each call, so it reads the adapter's current
        // data rather than a recycled child.
        assertEquals("Schedule", row(rows, 0, R.id.tvItemParamValue));
        assertEquals("4.5 °C", row(rows, 2, R.id.tvItemParamValue));
        assertFalse(adapter.isEnabled(2));

        // Clicking row 1 opens its edit dialog; nine presses of add bring the shown value to 100.
        rows.performItemClick(adapter.getView(1, null, rows), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 9; i++) {
            dialog.findViewById(R.id.btnParamEditValueAdd).performClick();
        }
        // findViewById on a view whose own id matches returns that view, so text() reads the value
        // view itself.
        assertEquals("100", text(dialog.findViewById(R.id.tvParamEditValue), R.id.tvParamEditValue));
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        // Right after save the row is disabled while the edit is pending. Polling lasts until the
        // row is enabled again and shows the value with its unit.
        assertFalse(adapter.isEnabled(1));
        Gm3App.poll(app, () -> adapter.isEnabled(1) && row(rows, 1, R.id.tvItemParamValue).equals("100 %"));

        // The section's result is delivered to the menu before the menu resumes. The reopened
        // section then shows 100 % with no further update round.
        section.get().findViewById(R.id.menuBack).performClick();
        Gm3App.back(section, menu, true);
        section = Gm3App.openSection(menu, 0);
        assertEquals("100 %", row((ListView) section.get().findViewById(R.id.lvParams), 1, R.id.tvItemParamValue));
    }

    /**
     * A section without options; a parameter without a value ahead of the others; a choice row
     * (sets 2) in a reused row view; the keyboard's Enter on the read-only row.
     */
    @Test
    public void showsASectionWithoutOptionsAndAChoiceRowNextToAPendingEdit() throws Exception {
        // Stops the setUp harness and builds one on a menu file for controller GM3010.
        app.stop();
        app = new AppHarness("src/test/resources/stubs/gm3_menu.json");
        ActivityController<EVT_DeviceMenu> menu = Gm3App.openMenu(app, "GM3010");
        ActivityController<EVT_MenuParams> section = Gm3App.openSection(menu, 1);
        assertEquals(0, ((ListView) section.get().findViewById(R.id.lvParams)).getAdapter().getCount());
        section.get().findViewById(R.id.menuBack).performClick();
        Gm3App.back(section, menu, true);

        section = Gm3App.openSection(menu, 0);
        final ListView rows = section.get().findViewById(R.id.lvParams);
        final ListAdapter adapter = rows.getAdapter();
        assertEquals("---", row(rows, 0, R.id.tvItemParamValue));
        // Row 2 gets one add press and a save, so an edit is pending while the choice row is
        // drawn.
        rows.performItemClick(adapter.getView(2, null, rows), 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnParamEditValueAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnParamEditSave).performClick();
        // Passing row 2's view as convertView makes the adapter reuse it for row 1. The choice
        // row's foreground is then expected to be a plain transparent color.
        View choice = adapter.getView(1, adapter.getView(2, null, rows), rows);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) choice.findViewById(R.id.ivParamViewRow).getForeground()).getColor());
        // After the single add press, row 2 shows 65 % once the controller confirms it and the row
        // is enabled again.
        Gm3App.poll(app, () -> adapter.isEnabled(2) && row(rows, 2, R.id.tvItemParamValue).equals("65 %"));

        // Kept so that the check at the end can prove Enter opened no new dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        // The list needs focus before the D-pad keys dispatched to the activity can move its
        // selection.
        rows.requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER}) {
            // Each key is sent as a down event followed by an up event, as a real press delivers
            // it.
            section.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            section.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Two UP presses leave row 0, the parameter without a value, selected.
        assertEquals(0, rows.getSelectedItemPosition());
        assertSame(edit, ShadowDialog.getLatestDialog());
    }

    @Test
    public void opensTheAlarmsAndAboutOfAPumpController() throws Exception {
        ActivityController<EVT_DeviceMenu> menu = Gm3App.openMenu(app, "GM3002");
        ListView sections = menu.get().findViewById(R.id.lv_sections);
        assertEquals(3, sections.getAdapter().getCount());
        // GM3002's menu also has three sections, with Alarms at position 1.
        assertEquals("Alarms", text(sections.getAdapter().getView(1, null, sections), R.id.menu_item_title));

        sections.performItemClick(sections.getAdapter().getView(1, null, sections), 1, 1);
        // open builds the activity from the intent the menu fired, so the uid extra checked next
        // is the one the menu put there.
        ActivityController<DeviceAlarmsActivity> alarms = Gm3App.open(menu, DeviceAlarmsActivity.class);
        assertEquals("GM3002", alarms.get().getIntent().getStringExtra("deviceUID"));
        final ListView alarmsList = alarms.get().findViewById(R.id.lvDeviceAlarms);
        // waitFor holds until the list has an adapter with both alarms of the data.
        app.waitFor(() -> alarmsList.getAdapter() != null && alarmsList.getAdapter().getCount() == 2);
        // No result is delivered: the menu restarts and resumes, and the alarms screen is stopped
        // and destroyed.
        Gm3App.back(alarms, menu, false);

        sections.performItemClick(sections.getAdapter().getView(2, null, sections), 2, 2);
        ActivityController<AboutActivity> about = Gm3App.open(menu, AboutActivity.class);
        Gm3App.back(about, menu, false);
        // After returning from both screens the menu is still open, not finishing.
        assertFalse(menu.get().isFinishing());
    }
}
