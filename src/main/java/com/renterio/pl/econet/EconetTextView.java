package com.renterio.pl.econet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used by the screens' layouts and by ScreensToolbar for the tab titles.
 */
public class EconetTextView extends TextView {

    public EconetTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the (Context, AttributeSet) constructor; the other two are for
     * creating the view from code.
     */
    public EconetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EconetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
