package com.renterio.pl.econet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabTestActivityTest {

    @Test
    public void selectsEachOfItsThreeTabs() {
        TabTestActivity activity = Robolectric.buildActivity(TabTestActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.stTabControl)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        for (int selected = 0; selected < 3; selected++) {
            tabs.getChildAt(selected).performClick();
            for (int i = 0; i < 3; i++) {
                View label = ((ViewGroup) tabs.getChildAt(i)).getChildAt(1);
                assertEquals(i == selected, tabs.getChildAt(i).isSelected());
                assertEquals(i == selected, label.getVisibility() == View.VISIBLE);
            }
        }
        assertEquals("Test3", ((TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(1)).getText().toString());
    }
}
