package com.renterio.pl.econet.EconVentTronic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renterio.pl.econet.AppHarness;
import com.renterio.pl.econet.EconVentTronic.EVT_Fragments.EVT_BaseFragment;
import com.renterio.pl.econet.MainActivity;
import com.renterio.pl.econet.R;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Steps through the gm3 screens as a user would, with the activity lifecycle the system runs. */
public class Gm3App {

    /** Logs in on MainActivity and opens the device of the list whose record has this uid. */
    public static ActivityController<EVT_DeviceActivity> openDevice(AppHarness app, String uid) throws Exception {
        // MainActivity is set up before login so its device list loads for the logged-in user.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        app.login("demo", "demo123");
        final ListView list = (ListView) main.get().findViewById(R.id.lvMainDevices);
        app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The uid is matched in quotes, so a uid that is the prefix of another does not match.
            // Every matching item is clicked, and open() takes the next started activity.
            if (list.getAdapter().getItem(i).toString().contains("\"" + uid + "\"")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        final ActivityController<EVT_DeviceActivity> device = open(main, EVT_DeviceActivity.class);
        // Pages are read only after the loading cover is gone. pump() then runs what the load
        // queued.
        app.waitFor(() -> device.get().findViewById(R.id.rlLoadingBackground).getVisibility() != View.VISIBLE);
        app.pump();
        return device;
    }

    /** Starts the activity the parent asked for, as the system does: the parent pauses and stops. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> parent, Class<T> type) {
        ShadowActivity shadow = shadowOf(parent.get());
        Intent intent = shadow.getNextStartedActivity();
        // The system's order is followed: the parent pauses, then the child is created and
        // resumed, and only then does the parent stop.
        parent.pause();
        ActivityController<T> child = Robolectric.buildActivity(type, intent).setup();
        parent.stop();
        return child;
    }

    /** The child finishes: its result goes to the parent, which comes back, and the child ends. */
    public static void back(ActivityController<?> child, ActivityController<?> parent, boolean forResult) {
        ShadowActivity shadow = shadowOf(child.get());
        child.pause();
        // The result reaches the parent before it restarts, as onActivityResult comes before
        // onResume.
        if (forResult) {
            // The child's own intent stands for the request that started it.
            shadowOf(parent.get()).receiveResult(child.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        parent.restart().start().resume();
        // The child stops and is destroyed only after the parent is back in front.
        child.stop().destroy();
    }

    /** Opens the device's menu and waits for its sections, editable parameters and schedules. */
    public static ActivityController<EVT_DeviceMenu> openMenu(AppHarness app, String uid) throws Exception {
        ActivityController<EVT_DeviceActivity> device = openDevice(app, uid);
        device.get().findViewById(R.id.menuButton).performClick();
        final ActivityController<EVT_DeviceMenu> menu = open(device, EVT_DeviceMenu.class);
        // The menu is ready only when its sections, its editable parameters and the schedules'
        // version have all arrived.
        app.waitFor(() -> ((ListView) menu.get().findViewById(R.id.lv_sections)).getAdapter() != null
                && menu.get().sectionsEditParams != null && menu.get().deviceVersions.containsKey("menuSchedulesValuesVer"));
        return menu;
    }

    public static ActivityController<EVT_MenuParams> openSection(ActivityController<EVT_DeviceMenu> menu, int position) {
        ListView sections = menu.get().findViewById(R.id.lv_sections);
        sections.performItemClick(sections.getAdapter().getView(position, null, sections), position, position);
        return open(menu, EVT_MenuParams.class);
    }

    public static String row(ListView rows, int position, int id) {
        return text(rows.getAdapter().getView(position, null, rows), id);
    }

    /** Lets the screen updater run its rounds until the condition holds. */
    public static void poll(AppHarness app, Callable<Boolean> done) throws Exception {
        // Up to six update rounds run, each watched for 1500 ms with a check every 20 ms, which is
        // about 9 s before failing.
        for (int round = 0; round < 6; round++) {
            app.nextUpdate();
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
                app.pump();
                if (done.call()) {
                    return;
                }
            }
        }
        throw new AssertionError("no update");
    }

    /** Runs what is due on the main thread, then lets a frame pass so that new views are laid out. */
    public static void frame(AppHarness app) {
        app.pump();
        // Lets 50 ms of main-looper time pass so that posted layout work runs.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The view of the device screen (page) with this key. */
    public static View page(EVT_DeviceActivity activity, String key) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to EVT_BaseFragment. A fragment of any other type throws
            // here.
            if (key.equals(((EVT_BaseFragment) fragment).getScreenUniqueID())) {
                return fragment.getView();
            }
        }
        // Returns null when no page has this key, and the caller's next call then throws.
        return null;
    }

    public static String text(View root, Object tagOrId) {
        // An int id is boxed to Integer and looked up by id. Anything else, such as a String, is
        // looked up as a tag.
        View view = tagOrId instanceof Integer ? root.findViewById((Integer) tagOrId) : root.findViewWithTag(tagOrId);
        return ((TextView) view).getText().toString();
    }
}
