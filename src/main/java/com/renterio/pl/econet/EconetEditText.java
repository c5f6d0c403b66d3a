/*
 * EditText that switches to a font loaded from the app assets when it is built from XML
 * attributes; in the layout editor and when created in code without attributes it keeps the
 * default typeface.
 */
package com.renterio.pl.econet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EconetEditText extends EditText {

    public EconetEditText(Context context) {
        super(context);
        // isInEditMode is true in the layout preview, where loading assets is skipped.
        if (!this.isInEditMode()) {
            init(null);
        }
    }

    public EconetEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init(attrs);
        }
    }

    public EconetEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // A new Typeface is created from the asset for every instance.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/oswaldr.ttf");
            setTypeface(tf);
        }
    }
}
