package com.renterio.pl.econet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as its host starts it: the stand-in service with the data file of -Ddata
 * (stubs/data.json by default), MainActivity, a login through the app's dialog (-Duser, -Dpassword),
 * then the device list is printed and the screen written to target/start.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // With no -Ddata, the argument is null and the harness falls back to stubs/data.json.
        AppHarness app = new AppHarness(System.getProperty("data"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Without -Duser and -Dpassword, this logs in as demo/demo123.
            app.login(System.getProperty("user", "demo"), System.getProperty("password", "demo123"));
            final ListView list = (ListView) activity.findViewById(R.id.lvMainDevices);
            // The list gets its adapter only once the device list has arrived after the login.
            app.waitFor(() -> list.getAdapter() != null);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Each device prints as name | type | id, with " (disabled)" added for rows the
                // adapter does not enable.
                System.out.println("device: " + text(row, R.id.tvMainListName) + " | " + text(row, R.id.tvMainListType)
                        + " | " + text(row, R.id.tvMainListId) + (list.getAdapter().isEnabled(i) ? "" : " (disabled)"));
            }
            screenshot(activity, "target/start.png");
        } finally {
            app.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Writes what the activity's window shows to a PNG file. */
    static void screenshot(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must already have a size; createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
