package com.renterio.pl.econet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Android host for the app under Robolectric: runs the stand-in service (stubs/) as its
 * own process, points the "serveraddr" setting at it, binds and starts EcosrvService the way the
 * system would, and waits for the replies.
 */
public class AppHarness {

    /** The stand-in service, run as its own process on a free port of 127.0.0.1. */
    public static class Stub {
        public final Process process;
        public final String address;

        public Stub(String dataFile) throws Exception {
            // Port 0 lets the stub take any free port. It must print "PORT <n>" as its first line
            // on stdout.
            ProcessBuilder builder = new ProcessBuilder("python3", "stubs/econet_server.py", "--port", "0", "--data", dataFile);
            // stderr is appended to target/stub.log across runs. stdout is read only for its first
            // line.
            builder.redirectError(ProcessBuilder.Redirect.appendTo(new File("target/stub.log")));
            process = builder.start();
            // This blocks until the stub prints its first line. If the process ends first,
            // readLine returns null and the substring call throws.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            address = "127.0.0.1:" + line.substring("PORT ".length());
        }
    }

    /** A file's text, read as UTF-8. */
    public static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * The stand-in's default data with the named device file given as the device text instead,
     * written to target/ under the given name; returns its path.
     */
    public static String withDevice(String file, String device, String name) throws Exception {
        // The quoted device file name is swapped for the given text. Every "data": " path gets
        // ../stubs/ in front, since the new file lives in target/ rather than stubs/.
        String data = read("stubs/data.json").replace("\"" + file + "\"", device).replace("\"data\": \"", "\"data\": \"../stubs/");
        Files.write(Paths.get("target", name), data.getBytes(StandardCharsets.UTF_8));
        return "target/" + name;
    }

    public final Stub stub;
    public final EcosrvService service;
    private final ShadowApplication shadowApp;

    /** Starts the stand-in with the given data file (stubs/data.json when null). */
    public AppHarness(String dataFile) throws Exception {
        stub = new Stub(dataFile == null ? "stubs/data.json" : dataFile);
        Application app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the address is already written when the service and
        // activities read their settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serveraddr", stub.address).commit();
        service = Robolectric.buildService(EcosrvService.class).create().get();
        shadowApp = shadowOf(app);
        // Any bindService call for EcosrvService gets this very instance's binder, so activities
        // and pump() share one service.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, EcosrvService.class), service.onBind(null));
    }

    public void stop() {
        stub.process.destroy();
    }

    /** Hands the started requests to the service and runs what is due on the main thread. */
    public void pump() {
        Intent intent;
        // Robolectric only records started intents. Each one is handed to onStartCommand here, in
        // order, with a start id of 0.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 0);
        }
        // Runs the main-thread work that is due now, such as replies the service has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds (or fails after thirty seconds). */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition, so one last pump and check still
        // happen after 30000 ms. The 20 ms sleep gives the stub process time to answer.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            pump();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the screen updater's clock run to its next round. */
    public void nextUpdate() {
        // Moves the main looper's clock forward by UPDATE_INTERVAL, so work posted with that delay
        // runs.
        ShadowLooper.idleMainLooper(EcosrvService.UPDATE_INTERVAL, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Logs in through the app's login dialog, which must be the latest dialog shown. */
    public void login(String user, String password) {
        // Pumping first lets the login dialog appear before it is looked up.
        pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etLoginUser)).setText(user);
        ((EditText) dialog.findViewById(R.id.etLoginPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
    }

    public static boolean loggedIn(Activity activity) {
        // A missing "token" counts the same as an empty one: logged out.
        return !PreferenceManager.getDefaultSharedPreferences(activity).getString("token", "").equals("");
    }
}
