/*
 * Robolectric tests of the device screen. Each test opens a controller through Gm3App on an
 * AppHarness, then checks one of three things: the pages and tiles built from the device data with
 * an edit sent from a tile's dialog, a controller with no screens, or tab switching when a screen
 * names an unknown icon.
 */
package com.renterio.pl.econet.EconVentTronic;

import static com.renterio.pl.econet.EconVentTronic.Gm3App.page;
import static com.renterio.pl.econet.EconVentTronic.Gm3App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renterio.pl.econet.AppHarness;
import com.renterio.pl.econet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EVT_DeviceActivityTest {

    /**
     * Some tests replace this harness to use other device data; tearDown stops whichever harness
     * the field holds at the end.
     */
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** At xhdpi the tiles' text sizes are read for screen group 1 (one-entry arrays in the data). */
    @Test
    @Config(qualifiers = "xhdpi")
    public void showsTheTilesAndSendsAnEditedValue() throws Exception {
        // openDevice returns only after the loading background is hidden and pending work is
        // pumped, so the pager and tiles already exist.
        EVT_DeviceActivity device = Gm3App.openDevice(app, "GM3001").get();
        assertEquals(2, ((ViewPager) device.findViewById(R.id.devicePager)).getAdapter().getCount());
        // text() looks up a String key by tag and an Integer by id, so these strings address the
        // tile's views by their tags.
        final View tile = page(device, "home").findViewWithTag("tile_0");
        assertEquals("Comfort\ntemperature", text(tile, "label_0"));
        assertEquals("21.5°C", text(tile, "param_0"));
        assertEquals("20.8°C", text(tile, "param_1"));
        assertEquals("22.1°C", text(page(device, "bypass").findViewWithTag("tile_1"), "param_0"));

        // Clicking the tile's layout opens the edit dialog. One press of add followed by save
        // turns the first value from 21.5°C into 22.0°C once the controller answers.
        tile.findViewById(R.id.econet_layout_3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnParamEditValueAdd).performClick();
        dialog.findViewById(R.id.btnParamEditSave).performClick();
        // While the edit waits on the controller the tile stays selected; poll runs update rounds
        // until it is deselected.
        app.pump();
        assertTrue(tile.isSelected());
        Gm3App.poll(app, () -> !tile.isSelected());
        assertEquals("22.0°C", text(tile, "param_0"));
    }

    @Test
    public void tellsThatAControllerWithoutScreensHasNoConfiguration() throws Exception {
        // Stops the harness from setUp before building one on a file whose controller defines no
        // screens.
        app.stop();
        app = new AppHarness("src/test/resources/stubs/gm3_bare.json");
        EVT_DeviceActivity device = Gm3App.openDevice(app, "GM3009").get();
        assertEquals(device.getString(R.string.no_configuration_file_found), text(device.getWindow().getDecorView(), R.id.tvUpdateRegSoftwareInfo));
        // Without screens the menu button is disabled, so no menu can be opened.
        assertFalse(device.findViewById(R.id.menuButton).isEnabled());
    }

    /** The bypass screen names an icon the app does not have: its tab, without an icon, is selected and left. */
    @Test
    public void aTabWithoutAnIconIsSelectedAndLeft() throws Exception {
        app.stop();
        // Only the bypass tab's icon name is swapped. The literal must match the JSON text
        // exactly, or replace changes nothing.
        String device = AppHarness.read("stubs/gm3001.json").replace("\"Bypass\", \"icon\": \"vent_icon\"", "\"Bypass\", \"icon\": \"fan_icon\"");
        app = new AppHarness(AppHarness.withDevice("gm3001.json", device, "gm3_unknown_icon.json"));
        EVT_DeviceActivity activity = Gm3App.openDevice(app, "GM3001").get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.stTabControl)).getChildAt(0);
        // Selecting the iconless tab and then tab 0 checks that leaving the iconless tab clears
        // its selected state.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }
}
