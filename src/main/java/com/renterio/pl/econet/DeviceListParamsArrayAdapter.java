/*
 * Binds device parameter rows to a list that uses two layouts: a normal row, and a hidden row for
 * schedule parameters whose id is not in schedulesKeys. Rows are enabled or greyed by comparing
 * sterMode with each item's wsterstatus, by schedulesActivity for types 3 and 4, and by whether a
 * deviceUID_paramId key is in the shared in-edition map. Names and values come from the
 * InterfaceGlobals label and unit tables or from enum string arrays. Only setDevicesParams
 * refreshes the list; changes made through the other setters appear at the next redraw.
 */
package com.renterio.pl.econet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceListParamsArrayAdapter extends ArrayAdapter<ParamListItem> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_INVITEM = 1;
    /**
     * getViewTypeCount returns 2, which must stay above the highest type value so ListView
     * recycles each layout separately.
     */
    private static final int TYPE_MAX_COUNT = TYPE_INVITEM + 1;

    private final Activity context;
    /**
     * ArrayAdapter is given the same list, so changes made here also change the count and items it
     * reports.
     */
    private final ArrayList<ParamListItem> devicesParams;
    private int section = -1;
    /**
     * -1 means no sterilisation mode is set, and the per-row comparison is then skipped.
     */
    private byte sterMode = -1;
    private int greyColor;
    private boolean schedulesActivity = false;
    private String deviceUID = "";

    /**
     * Kept by reference from the caller, so later changes to the map affect rows at their next
     * redraw.
     */
    private HashMap<String, ChangedParam> inEditionHashmap;
    private ArrayList<String> schedulesKeys;

    static class ViewHolder {
        public ConstraintLayout paramViewBg;
        public FrameLayout layParamItemMain;
        public TextView name;
        public ImageView paramIcon;
        public TextView value;

        public ViewHolder() {

        }
    }

    public DeviceListParamsArrayAdapter(Activity context, ArrayList<ParamListItem> devparams) {
        super(context, R.layout.deviceparam_listrow, devparams );
        this.context = context;
        this.devicesParams = devparams;
        this.greyColor = context.getResources().getColor(R.color.econet_gray);
    }

    public void setDevicesParams(ArrayList<ParamListItem> devicesParams) {
        // If the caller passes this adapter's own list, clear() empties it before addAll, and the
        // list ends up empty.
        this.devicesParams.clear();
        this.devicesParams.addAll(devicesParams);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes to it change what the adapter shows.
     */
    public ArrayList<ParamListItem> getDevicesParams() {
        return devicesParams;
    }

    public void setSterMode(byte sterMode) {
        this.sterMode = sterMode;
    }
    public void setSection(int sct) {
        this.section = sct;
    }
    public int getSection() { return this.section; }

    public void setInEditionHashmap(HashMap<String, ChangedParam> inEditionHashmap) {
        this.inEditionHashmap = inEditionHashmap;
    }

    public void setSchedulesKeys(ArrayList<String> schedulesKeys) {
        this.schedulesKeys = schedulesKeys;
    }

    public void setSchedulesActivity(boolean activity) {
        this.schedulesActivity = activity;
    }
    public String getDeviceUID() {
        return deviceUID;
    }
    public void setDeviceUID(String deviceUID) {
        this.deviceUID = deviceUID;
    }
    @Override
    public boolean isEnabled(int position) {
        ParamListItem listitem = devicesParams.get(position);
        // Type 1 rows are never enabled, whatever the other state is.
        if (listitem.getType() == 1) return false;
        boolean enabled = true;
        // When both values are set, the row is enabled only if they match: sterMode 2 with
        // wsterstatus 1 disables it.
        if (sterMode != -1 && listitem.getWsterstatus() != -1 ) {
            if ( sterMode != listitem.getWsterstatus() ) {
                enabled = false;
            }
        } else if (listitem.getType() == 3 || listitem.getType() == 4) {
            // schedule params stay enabled whatever schedulesActivity is
        }
        // A parameter that is being edited is disabled even when the sterilisation check passed.
        if (inEditionHashmap != null ) {
        	if (inEditionHashmap.containsKey(getDeviceBasedKey(listitem.getParamId())) ) {
        		enabled = false;
	        }
        }
        return enabled;
    }

    private String getDeviceBasedKey( String paramId ) {
	    // For example, uid "A1" and param "103" give the key "A1_103".
	    return deviceUID + "_" + paramId;
    }
    private boolean isActiveScheduleParam(ParamListItem listitem) {
	    if( listitem.isScheduleParamType() ) {
		    // When schedulesKeys is null, every schedule parameter gets the hidden layout.
		    if( schedulesKeys != null ) return !schedulesKeys.contains(listitem.getParamId());
		    return true;
	    }
    	return false;
    }

    @Override
    public int getItemViewType(int position) {
        return isActiveScheduleParam( devicesParams.get(position) ) ? TYPE_INVITEM : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ParamListItem listitem = devicesParams.get(position);
        int type = getItemViewType(position);
        // Recycled views always come from the same view type, so a holder is only created for
        // fresh views.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = context.getLayoutInflater();
            switch (type) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.deviceparam_listrow, null);
                    holder.paramViewBg = (ConstraintLayout) convertView.findViewById(R.id.ivParamViewRow);
	                holder.paramIcon = (ImageView) convertView.findViewById(R.id.paramListRowModeIcon);
                    holder.name = (TextView) convertView.findViewById(R.id.tvItemParamName);
                    holder.value = (TextView) convertView.findViewById(R.id.tvItemParamValue);
                    holder.layParamItemMain = (FrameLayout) convertView.findViewById(R.id.layParamItemMain);
                    break;
                case TYPE_INVITEM:
                	convertView = inflater.inflate(R.layout.deviceparamhidden_listrow, null);
                    // hidden rows have no holder
                    holder = null;
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(holder != null) {
		    holder.paramViewBg.setEnabled(this.isEnabled(position));

            if ( listitem != null ) {
                if (listitem.getType() > 0) {
                    // Only the label index is bounds-checked here; the section index is used as it
                    // is. A label outside the table is shown as its raw number.
                    if (InterfaceGlobals.PARAMS_LABELS[listitem.getSection()].length > listitem.getLabel()) {
                        holder.name.setText(context.getString(InterfaceGlobals.PARAMS_LABELS[listitem.getSection()][listitem.getLabel()]));
                    } else {
                        holder.name.setText(Integer.toString(listitem.getLabel()));
                    }
                } else if (InterfaceGlobals.SECTIONS_LABELS.length > listitem.getLabel()) {
                    holder.name.setText(context.getString(InterfaceGlobals.SECTIONS_LABELS[listitem.getLabel()]));
                }

                // Plain values get the unit text appended when the unit index is inside the table.
                // For example, "45" becomes "45 " followed by that unit's string. Unit 31 or gmult
                // items are shown through an enum array instead.
                if (listitem.getDeviceParamUnit() != 31 && !listitem.getGmult()) {
                    holder.value.setText(listitem.getValue());
                    if (listitem.getDeviceParamUnit() >= 0 && InterfaceGlobals.PARAMS_UNITS.length > listitem.getDeviceParamUnit()) {
                        holder.value.setText(holder.value.getText() + " " + context.getString(InterfaceGlobals.PARAMS_UNITS[listitem.getDeviceParamUnit()]));
                    }
                } else { // 31 or gmult
                    if (listitem.getEnumArrayId() != -1) {
                        String[] enums = context.getResources().getStringArray(listitem.getEnumArrayId());

                        int enum_value = listitem.getIntValue();
                        // The index is looked up from the raw value before any rule override. For
                        // example, raw 7 with no match (-1), rule value 2 and a four-item array
                        // shows enums[2].
                        int enum_index = listitem.getEnumValueIndex(enum_value);
                        if( listitem.hasValRules() ) {
                            enum_value = listitem.getEnumRuleValue();
                        }
                        if (enum_index != -1) {
                            holder.value.setText(enums[enum_index]);
                        } else if (enums.length > enum_value && enum_value != -1) {
                            holder.value.setText(enums[enum_value]);
                        } else {
                            holder.value.setText("-");
                        }
                    } else {
                        holder.value.setText("-");
                    }
                }

				// The icon depends on the type, while every branch sets the same background
				// drawable.
				if(listitem.getType() == 1 ) {
					holder.paramIcon.setImageResource(R.drawable.eye_icon_gray);
					holder.paramViewBg.setBackground( context.getResources().getDrawable(R.drawable.edit_params_listrow) );
				} else if(listitem.getType() == 3 || listitem.getType() == 4 ) {
					holder.paramIcon.setImageResource(R.drawable.sch_mode_gray);
					holder.paramViewBg.setBackground( context.getResources().getDrawable(R.drawable.edit_params_listrow) );
				} else {
					holder.paramIcon.setImageResource(R.drawable.editable_param_icon_gray);
					holder.paramViewBg.setBackground( context.getResources().getDrawable(R.drawable.edit_params_listrow) );
				}

                // These text colours follow the same sterilisation comparison that isEnabled uses.
                if (sterMode != -1 && listitem.getWsterstatus() != -1) {
                    if (sterMode == listitem.getWsterstatus()) {
                        holder.name.setTextColor(context.getResources().getColor(R.color.device_param_listrow_content));
                        holder.value.setTextColor(context.getResources().getColor(R.color.device_param_listrow_content));
                    } else {
                        holder.name.setTextColor(this.greyColor);
                        holder.value.setTextColor(this.greyColor);
                    }
                } else {
                    // Schedule rows are greyed whenever schedulesActivity is false, even though
                    // isEnabled leaves them enabled.
                    if(listitem.getType() == 3 || listitem.getType() == 4 ) {
                        if ( !schedulesActivity ) {
                            holder.name.setTextColor(this.greyColor);
                            holder.value.setTextColor(this.greyColor);
                        } else {
                            holder.name.setTextColor(context.getResources().getColor(R.color.device_param_listrow_content));
                            holder.value.setTextColor(context.getResources().getColor(R.color.device_param_listrow_content));
                        }
                    } else {
                        holder.name.setTextColor(context.getResources().getColor(R.color.device_param_listrow_content));
                        holder.value.setTextColor(context.getResources().getColor(R.color.device_param_listrow_content));
                    }
	                if (inEditionHashmap != null ) {
		                // Same deviceUID prefixed key as isEnabled. This check runs only when the
		                // sterilisation comparison does not apply.
		                if ( inEditionHashmap.containsKey(getDeviceBasedKey(listitem.getParamId())) ) {
			                holder.name.setTextColor(this.greyColor);
			                holder.value.setTextColor(this.greyColor);
		                }
	                }
                }
            } else {
                // A null item shows "-" as its name and leaves the value text as it was.
                holder.name.setText("-");
            }
        }

        return convertView;
    }
}
