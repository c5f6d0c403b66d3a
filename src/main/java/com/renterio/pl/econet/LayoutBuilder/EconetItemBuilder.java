/*
 * Inflates the item layout econet_layout_item_3 under the style passed as theme, after a basic
 * check of the JSON description. The view takes its layout params from parent but is not attached,
 * so the caller adds it.
 */
package com.renterio.pl.econet.LayoutBuilder;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renterio.pl.econet.R;

import org.json.JSONObject;

public class EconetItemBuilder implements IItemBuilder{
    private Context context;

    public EconetItemBuilder(Context context) {
        this.context = context;
    }

    @Override
    public View getItem(JSONObject jsonObject, ViewGroup parent, int theme) {
        // Null or type-less input throws, and the type value does not choose the layout.
        if(jsonObject == null || ! jsonObject.has("type"))
            throw new IllegalArgumentException("Invalid JSON object format");

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, theme);

        return LayoutInflater.from(contextWrapper).inflate(R.layout.econet_layout_item_3, parent, false);
    }
}
