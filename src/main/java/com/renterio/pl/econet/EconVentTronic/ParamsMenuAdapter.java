/*
 * Lists the parameters of the currently selected menu option as rows with a name, a value and an
 * edit or view icon. Row data does not come from the ArrayAdapter's own list: getCount and getView
 * read the "params" array of the option chosen by selectOption from the owning EVT_MenuParams, and
 * values come from its current values at the same option index and row position. A row is enabled
 * only when its "ed_key" names an editable parameter with no pending change in inEditionHashmap,
 * and schedule rows also need their schedule switched on. Replacing that map or selecting an
 * option redraws the list.
 */
package com.renterio.pl.econet.EconVentTronic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.pl.econet.ChangedParam;
import com.renterio.pl.econet.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsMenuAdapter extends ArrayAdapter<JSONObject> {

    private EVT_MenuParams context;
    private int layoutResourceId;
    /**
     * Pending changes are keyed "<deviceUID>_<param name>" or "<deviceUID>_harm_<schedule>";
     * isEnabled disables any row whose key is present.
     */
    private HashMap<String, ChangedParam> inEditionHashmap;

    private JSONObject selectedOption;

    private String deviceUID;
    private int selectedOptionIndex;

    public ParamsMenuAdapter(@NonNull EVT_MenuParams context, String deviceUID, int layoutResourceId) {
        // The base list stays empty; getCount and getView take their rows from the selected option
        // instead.
        super(context, layoutResourceId);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.inEditionHashmap = new HashMap<>();
        this.deviceUID = deviceUID;
    }

    public HashMap<String, ChangedParam> getInEditionHashmap() {
        return this.inEditionHashmap;
    }

    /**
     * Replacing the map redraws the rows so that enabled states follow the new pending changes.
     */
    public void setInEditionHashmap(HashMap<String, ChangedParam> map) {
        this.inEditionHashmap = map;
        notifyDataSetChanged();
    }

    public int getSelectedOptionIndex() {
        return selectedOptionIndex;
    }


    /**
     * An index outside the options array is ignored and leaves the previous selection unchanged.
     * selectedOptionIndex also picks the matching array in getOptionsCurrentValues.
     */
    public void selectOption(int optionIndex) throws JSONException {
        if (optionIndex < 0 || optionIndex >= this.context.getOptionsData().length()) {
            return;
        }

        this.selectedOption = this.context.getOptionsData().getJSONObject(optionIndex);
        this.selectedOptionIndex = optionIndex;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        ParamViewHolder holder;

        // Only newly inflated rows look up their views; recycled rows reuse the holder stored in
        // their tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ParamViewHolder();
            holder.ivBackground = row.findViewById(R.id.ivParamViewRow);

            holder.ivIcon = row.findViewById(R.id.paramListRowModeIcon);
            holder.tvName = row.findViewById(R.id.tvItemParamName);
            holder.tvValue = row.findViewById(R.id.tvItemParamValue);


            row.setTag(holder);
        } else {
            holder = (ParamViewHolder) row.getTag();
        }


        try {
            // With no option selected getCount is 0, so this branch covers every row actually
            // drawn.
            if (this.selectedOption != null && this.selectedOption.has("params")) {
                JSONArray params = this.selectedOption.getJSONArray("params");

                JSONObject paramData = params.getJSONObject(position);

                if (paramData.has("title")) {
                    // Every "//" in a title becomes a space, so "Room//temp" shows as "Room temp".
                    holder.tvName.setText(paramData.getString("title").replace("//", " "));
                }


                // The eye icon is the default; "sets" 0 or 1 switches to the edit icon with the
                // value shown, 2 switches to the edit icon with the value hidden, and rows that
                // cannot be edited get a dark translucent overlay.
                holder.ivIcon.setImageResource(R.drawable.eye_icon_gray);

                if (paramData.has("sets")) {
                    if (paramData.getInt("sets") == 0 || paramData.getInt("sets") == 1) {
                        holder.ivIcon.setImageResource(R.drawable.editable_param_icon_gray);
                        holder.tvValue.setVisibility(View.VISIBLE);
                        holder.ivBackground.setEnabled(isEnabled(position));
                        if (!isEnabled(position)) {
                            holder.ivBackground.setForeground((new ColorDrawable(context.getResources().getColor(R.color.transpblackloader))));
                        } else {
                            holder.ivBackground.setForeground((new ColorDrawable(context.getResources().getColor(android.R.color.transparent))));
                        }
                    } else if (paramData.getInt("sets") == 2) {
                        holder.ivIcon.setImageResource(R.drawable.editable_param_icon_gray);
                        holder.tvValue.setVisibility(View.INVISIBLE);
                        holder.ivBackground.setEnabled(isEnabled(position));
                        if (!isEnabled(position)) {
                            holder.ivBackground.setForeground((new ColorDrawable(context.getResources().getColor(R.color.transpblackloader))));
                        } else {
                            holder.ivBackground.setForeground((new ColorDrawable(context.getResources().getColor(android.R.color.transparent))));
                        }
                    } else {
                        // Any other "sets" value only clears the overlay and keeps the eye icon.
                        holder.ivBackground.setForeground(context.getResources().getDrawable(android.R.color.transparent));
                    }
                }

                // A recycled row must not keep the key of the row it showed before.
                if (paramData.has("ed_key")) {
                    holder.ed_key = paramData.getString("ed_key");
                } else {
                    holder.ed_key = null;
                }

                // "---" stays when there are no current values or the entry has no "value".
                // Example: value "21.5" with unit "°C" shows as "21.5 °C".
                holder.tvValue.setText("---");
                if (this.context.getOptionsCurrentValues() != null) {
                    // Current values are one array per option, each parallel to that option's
                    // params, so the option index and the row position must line up.
                    JSONObject cParamData = this.context.getOptionsCurrentValues().getJSONArray(this.selectedOptionIndex).getJSONObject(position);
                    if (cParamData.has("value")) {
                        String value = cParamData.getString("value");
                        if (cParamData.has("unit")) {
                            value += " " + cParamData.getString("unit");
                        }
                        holder.tvValue.setText(value);
                    }
                }
            }
        } catch (JSONException jsonException) {
            // A malformed entry leaves the row partly filled instead of failing the whole list.
            jsonException.printStackTrace();
        }

        return row;
    }

    /**
     * Example: for device "ABC", a row with "harm" 2 is enabled only if schedule 2 is enabled and
     * "ABC_harm_2" is not pending; a row without "harm" needs "ABC_<name>" to be absent. Rows
     * lacking "ed_key", naming an unknown parameter, or failing to parse return false.
     */
    @Override
    public boolean isEnabled(int position) {
        try {
            JSONArray params = this.selectedOption.getJSONArray("params");
            JSONObject paramData = params.getJSONObject(position);

            if (paramData.has("ed_key")) {
                if (context.hasEditParam(paramData.getString("ed_key"))) {
                    EVT_EditableParam ep = context.getEditableParam(paramData.getString("ed_key"));
                    if (paramData.has("harm")) {
                        if (context.getSchedulesData().isScheduleEnabled(paramData.getInt("harm"))) {
                            if (inEditionHashmap.containsKey(deviceUID + "_harm_" + paramData.getInt("harm")) == false) {
                                return true;
                            }
                        }
                    }
                    else {
                        if (inEditionHashmap.containsKey(deviceUID + "_" + ep.getName()) == false) {
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return false;
    }

    /**
     * True exactly when the row carries a "harm" schedule number; a parse error counts as false.
     */
    public boolean isScheduleNavigationEnabled(int position) {
        try {
            JSONArray params = this.selectedOption.getJSONArray("params");
            JSONObject paramData = params.getJSONObject(position);
            if (paramData.has("harm")) {
                return true;
            }
            else {
                return false;
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return false;
        }
    }

    @Override
    public int getCount() {
        // Any exception, including the case of no selected option, yields 0 rows.
        try {
            return this.selectedOption.getJSONArray("params").length();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Caches a row's views so that getView avoids repeated findViewById calls, and holds the
     * ed_key of the row currently shown.
     */
    static class ParamViewHolder {
        ConstraintLayout ivBackground;

        TextView tvName;
        TextView tvValue;
        ImageView ivIcon;

        String ed_key;
    }
}
