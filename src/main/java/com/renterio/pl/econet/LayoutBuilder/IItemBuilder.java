package com.renterio.pl.econet.LayoutBuilder;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public interface IItemBuilder {
    /**
     * The third argument is a theme resource in the shown implementation, not a layout id.
     */
    View getItem(JSONObject jsonObject, ViewGroup parent, int resource) throws JSONException;
}
