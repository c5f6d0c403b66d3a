package com.renterio.pl.econet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void logsInAndListsTheDevices() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.layFilterActive));
        app.login("demo", "demo123");
        final ListView list = (ListView) activity.findViewById(R.id.lvMainDevices);
        app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertTrue(AppHarness.loggedIn(activity));
    }
}
