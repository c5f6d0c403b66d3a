/*
 * Checks the three-tab control of TabTestActivity, which is built and resumed fresh in each test.
 * In the first test, a click on each tab in turn must leave only that tab selected with its label
 * visible, and the last label reads Test3. In the second test, at xhdpi density, a label's text
 * size must equal the toolbarTextSize dimension already resolved for that density.
 */
package com.renterio.pl.econet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TabTestActivityTest {

    @Test
    public void selectsEachOfItsThreeTabs() {
        TabTestActivity activity = Robolectric.buildActivity(TabTestActivity.class).setup().get();
        // The tab views sit in the first child of stTabControl, and each tab's label is that tab's
        // second child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.stTabControl)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        for (int selected = 0; selected < 3; selected++) {
            tabs.getChildAt(selected).performClick();
            for (int i = 0; i < 3; i++) {
                View label = ((ViewGroup) tabs.getChildAt(i)).getChildAt(1);
                assertEquals(i == selected, tabs.getChildAt(i).isSelected());
                // A label is visible only on the selected tab and is hidden on the other two.
                assertEquals(i == selected, label.getVisibility() == View.VISIBLE);
            }
        }
        assertEquals("Test3", ((TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(1)).getText().toString());
    }

    /** At xhdpi a tab's label has the toolbar's text size, not that size scaled once more. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void labelsTakeTheToolbarTextSize() {
        TabTestActivity activity = Robolectric.buildActivity(TabTestActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.stTabControl)).getChildAt(0);
        TextView label = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        // getDimension already applies the density, so a label scaled twice would miss this value
        // by far more than the half-pixel tolerance.
        assertEquals(activity.getResources().getDimension(R.dimen.toolbarTextSize), label.getTextSize(), 0.5f);
    }
}
