/*
 * Tests the main screen against a stub server that an AppHarness starts from a JSON file before
 * each test and stops after it. Each test starts from the freshly resumed activity, whose latest
 * dialog is the login dialog. Most tests first log in through the harness and wait until the
 * device list has an adapter, which marks the list as loaded. After that they drive the list, the
 * menu key, the logout button or the startup notice. Server replies arrive asynchronously, so
 * checks on them wait through the harness's waitFor rather than asserting at once.
 */
package com.renterio.pl.econet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's jobs: log in, the device list, settings, log out and the startup notice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced in closingNoticeClosesTheApp so that a different stub file can be served.
     */
    private AppHarness app;
    /**
     * Kept apart from activity so that menuKeyOpensSettingsAndTheNewAddressTakesTheNextRequests
     * can drive the lifecycle of the same activity.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness("src/test/resources/stubs/main.json");
        // setup() takes the activity through create, start and resume, so by the time the test
        // body runs the login dialog is already showing.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        list = (ListView) activity.findViewById(R.id.lvMainDevices);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The adapter is only set once devices have arrived, so a non-null adapter serves as the
     * signal that the login went through.
     */
    private void logIn() throws Exception {
        app.login("anna", "secret1");
        app.waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Returns an empty string while the message view is hidden, so that callers can wait for any
     * text to appear.
     */
    private String loginMessage() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvLoginMessage);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }

    /**
     * Builds a fresh row through the adapter with no view to recycle, so the result does not
     * depend on how the ListView has laid out its children.
     */
    private String row(int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordsThenLoadsTheDevices() throws Exception {
        // Taken before any attempt, so that the same dialog can be checked to stay open after a
        // refusal and to close after success.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty password is refused without waiting, so the check on the next line needs no
        // waitFor.
        app.login("anna", "");
        assertEquals(activity.getString(R.string.login_empty), loginMessage());

        app.login("anna", "wrong");
        app.waitFor(() -> !loginMessage().equals(""));
        assertEquals(activity.getString(R.string.login_refused), loginMessage());
        assertFalse(AppHarness.loggedIn(activity));
        assertTrue(dialog.isShowing());

        logIn();
        assertTrue(AppHarness.loggedIn(activity));
        assertFalse(dialog.isShowing());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void logInWithoutTheServerSaysSo() throws Exception {
        // The server address preference is pointed somewhere the test expects nothing to answer,
        // so the login fails with the connection error rather than a refusal.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("serveraddr", "localhost:1").commit();
        app.login("anna", "secret1");
        app.waitFor(() -> !loginMessage().equals(""));
        assertEquals(activity.getString(R.string.login_connection_error), loginMessage());
    }

    @Test
    public void listShowsTheDevicesFlaggedFirstFiltersAndRefreshes() throws Exception {
        logIn();
        ListAdapter adapter = list.getAdapter();
        // Cellar comes first although its name sorts last, which is how the flagged-first order
        // shows up.
        assertEquals("Cellar", row(0, R.id.tvMainListName));
        assertEquals("Vent C", row(0, R.id.tvMainListType));
        assertEquals("C3", row(0, R.id.tvMainListId));
        ImageView icon = (ImageView) adapter.getView(0, null, list).findViewById(R.id.ivMainListRegType);
        // getCreatedFromResId tells which drawable resource the icon was inflated from.
        assertEquals(R.drawable.controller_02, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Attic", row(1, R.id.tvMainListName));
        assertEquals("Barn", row(2, R.id.tvMainListName));
        assertTrue(adapter.isEnabled(1));
        // The third device's row is disabled and is the one that the active filter drops: after
        // the filter only Attic is left.
        assertFalse(adapter.isEnabled(2));

        activity.findViewById(R.id.layFilterActive).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals("Attic", row(0, R.id.tvMainListName));
        activity.findViewById(R.id.layFilterAll).performClick();
        assertEquals(3, adapter.getCount());

        // A one-element array serves as a counter that the anonymous observer can increment, since
        // the variable it captures must stay effectively final.
        final int[] refreshes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // The stub is asked to push a new update, and the observer's count proves that the adapter
        // told its observers about the change.
        app.nextUpdate();
        app.waitFor(() -> refreshes[0] > 0);
    }

    @Test
    public void menuKeyOpensSettingsAndTheNewAddressTakesTheNextRequests() throws Exception {
        logIn();
        // A key-down on its own is enough to start the settings activity.
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());

        // A second stub server is started from another file, and its process is destroyed in the
        // finally block even if an assertion fails.
        AppHarness.Stub other = new AppHarness.Stub("src/test/resources/stubs/closing.json");
        try {
            Preferences preferences = Robolectric.buildActivity(Preferences.class, settings).setup().get();
            ((EditTextPreference) preferences.findPreference("serveraddr")).setText(other.address);
            // The full stop/restart/resume cycle lets the activity pick up the changed preference
            // on its way back.
            main.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Coming back from settings must not open them again by itself.
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Logging out and back in makes the next requests go to the address just saved, so the
            // list now holds the other stub's single device.
            activity.findViewById(R.id.logoutButton).performClick();
            app.login("anna", "secret1");
            app.waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals("Elsewhere", row(0, R.id.tvMainListName));
        } finally {
            other.process.destroy();
        }
    }

    @Test
    public void logOutClearsTheTokenAndAsksForALogin() throws Exception {
        logIn();
        activity.findViewById(R.id.logoutButton).performClick();
        assertFalse(AppHarness.loggedIn(activity));
        // Logging out leaves a LoginDialog as the newest dialog, and it is showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startupNoticeShowsWithItsTitleBodyAndIcon() throws Exception {
        logIn();
        // The notice appears some time after the login, so the test waits for it to become the
        // latest dialog.
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StartupInfoDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", ((TextView) notice.findViewById(R.id.tvStartupInfoTitle)).getText().toString());
        assertEquals("Service down on Sunday night.", ((TextView) notice.findViewById(R.id.tvStartupInfoBody)).getText().toString());
        ImageView icon = (ImageView) notice.findViewById(R.id.ivStartupInfoTitleIcon);
        assertEquals(R.drawable.alert_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        notice.findViewById(R.id.btnAction).performClick();
        // With this stub, the action button only dismisses the notice and the activity keeps
        // running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingNoticeClosesTheApp() throws Exception {
        // The harness from setUp is stopped before a new one is started from the closing stub. The
        // activity and its list are then rebuilt so that they talk to the new stub.
        app.stop();
        app = new AppHarness("src/test/resources/stubs/closing.json");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lvMainDevices);
        logIn();
        app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StartupInfoDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();
        assertTrue(activity.isFinishing());
        // Closing the app must not start any other activity on the way out.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
