package com.renterio.pl.econet.LayoutBuilder;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public interface IItemBuilder {
    /**
     * The theme is a style resource applied to the item, not a layout id.
     */
    View getItem(JSONObject jsonObject, ViewGroup parent, int theme) throws JSONException;
}
