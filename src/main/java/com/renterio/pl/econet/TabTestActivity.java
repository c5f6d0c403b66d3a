/*
 * Builds a test screen and gives its ScreensToolbar three fixed tabs, passing a list of icon names
 * and a list of titles in matching order.
 */
package com.renterio.pl.econet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.renterio.pl.econet.CustomControls.ScreensToolbar;

import java.util.Arrays;
import java.util.List;

public class TabTestActivity extends FragmentActivity
{
    private ScreensToolbar tabControl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tab_test);

        this.tabControl = (ScreensToolbar)this.findViewById(R.id.stTabControl);

        List<String> titles = Arrays.asList(new String[]{
                "Test1",
                "Test2",
                "Test3"
        });
        List<String> iconNames = Arrays.asList(new String[]
                {
                        "toster_icon",
                        "vent_icon",
                        "stripes_icon"
                });

        // Icon names are passed first and titles second. Arrays.asList returns fixed-size lists,
        // so the toolbar cannot add or remove entries in them.
        tabControl.setTabsContent(iconNames, titles);

    }
}
