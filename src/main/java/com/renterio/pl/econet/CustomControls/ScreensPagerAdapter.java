/*
 * Fragment pager adapter whose subclasses also return, for each page position, the name of an icon
 * used as that page's title.
 */
package com.renterio.pl.econet.CustomControls;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class ScreensPagerAdapter extends FragmentStatePagerAdapter {

    public ScreensPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract String getPageTitleIconName(int position);
}
