/*
 * Shows a dialog that lists the given custom mode names, each with a toggle, and reports which
 * ones the user picked. One map from list position to name and selected flag holds the shared
 * state. The adapter draws rows from it, both click listeners flip entries in it, and Save
 * collects the keys whose flag is true. Save then passes those keys to the hosting activity's
 * copyCurrentScheduleAndSave and dismisses the dialog, while Cancel only dismisses.
 */
package com.renterio.pl.econet.EconVentTronic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.ScheduleActivity;
import com.renterio.pl.econet.Schedules.ThirdTry.EVT_Schedule3Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog listing custom modes with a toggle each; Save passes the indexes of toggled modes to the
 * host schedule editor (ScheduleActivity, EVT_Schedule2Activity or EVT_Schedule3Activity).
 */
public class EVT_CopySchedules extends Dialog implements View.OnClickListener {

    ListView lvModes;
    TextView tvTitle;

    /**
     * Built with no backing items of its own, so the adapter takes its row count and row contents
     * from the modes map.
     */
    ModesArrayAdapter adapter;
    /**
     * Serves two purposes: inflating rows, and choosing on Save which editor's
     * copyCurrentScheduleAndSave receives the selection.
     */
    Activity activity;
    /**
     * List positions are the keys here, so row n always shows mode n; the adapter, both listeners
     * and Save all read or replace entries of this one map.
     */
    HashMap<Integer, Pair<String, Boolean>> modes;

    public EVT_CopySchedules(@NonNull Activity activity, String title, String[] customModesNames) {
        super(activity, R.style.econetDialogTheme);
        this.setContentView(R.layout.evt_copy_schedule);

        this.activity = activity;
        this.lvModes = (ListView) findViewById(R.id.lvModes);
        this.adapter = new ModesArrayAdapter(activity, R.layout.schedule_mode_listrow);
        this.lvModes.setAdapter(this.adapter);

        // mode index -> (mode name, selected)
        modes = new HashMap<>();
        // With null names the map stays empty, so getCount returns 0 and Save passes an empty
        // list.
        if (customModesNames != null) {
            int modeNameIndex = 0;
            for (String modeName : customModesNames) {
                // Keys run from 0 upwards in array order, e.g. names {"Eco","Night"} give
                // {0:(Eco,false), 1:(Night,false)}, so every mode starts unselected.
                modes.put(modeNameIndex++, new Pair<>(modeName, false));
            }
        }

        this.lvModes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is also the map key because keys are contiguous from 0.
                // Pair is immutable, so the flag is flipped by storing a new Pair.
                Pair<String, Boolean> modPair = modes.get(position);
                modes.put(position, new Pair<>(modPair.first, !modPair.second));
                adapter.notifyDataSetChanged();
            }
        });

        // Called after the map is filled so the ListView asks getCount again and shows one row per
        // mode.
        adapter.notifyDataSetChanged();

        findViewById(R.id.btnSchDaysCancel).setOnClickListener(this);
        findViewById(R.id.btnSchDaysSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSchDaysCancel:
                dismiss();
                break;
            case R.id.btnSchDaysSave:
                // Keeps only keys whose flag is true, e.g. {0:(A,false), 1:(B,true), 2:(C,true)}
                // yields [1, 2]; the list follows the map's iteration order.
                ArrayList<Integer> selected = new ArrayList<>();
                for(Map.Entry<Integer, Pair<String, Boolean>> entry : modes.entrySet()) {
                    if (entry.getValue().second) {
                        selected.add(entry.getKey());
                    }
                }
                // The schedule editors that open this dialog each copy in their own way.
                if (activity instanceof ScheduleActivity)
                    ((ScheduleActivity) activity).copyCurrentScheduleAndSave(selected);
                else if (activity instanceof EVT_Schedule2Activity)
                    ((EVT_Schedule2Activity) activity).copyCurrentScheduleAndSave(selected);
                else
                    ((EVT_Schedule3Activity) activity).copyCurrentScheduleAndSave(selected);
                dismiss();
                break;
        }
    }

    /**
     * Counts and binds rows from the outer modes map rather than from ArrayAdapter's own item
     * list, which stays empty.
     */
    class ModesArrayAdapter extends ArrayAdapter {
        int layoutResourceId;

        public ModesArrayAdapter(@NonNull Context context, int layoutResourceId) {
            super(context, layoutResourceId);
            this.layoutResourceId = layoutResourceId;
        }

        @Override
        public int getCount() {
            if (modes != null) {
                return modes.size();
            } else {
                return 0;
            }
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolderItem viewHolder;
            // Inflates a row only when no recycled view is offered, caching its child lookups in
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);
                viewHolder = new ViewHolderItem();
                viewHolder.ivIsChoosen = (AppCompatRadioButton) convertView.findViewById(R.id.ivCheckbox);
                viewHolder.checkboxBg = convertView.findViewById(R.id.ivCheckboxBackground);
                viewHolder.modeName = (TextView) convertView.findViewById(R.id.tvModeName);
                viewHolder.itemView = (ViewGroup) convertView.findViewById(R.id.laySchDaysPon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderItem) convertView.getTag();
            }
            // Fills the name and radio state only for positions that exist in the map.
            if (modes.containsKey(position)) {
                Pair<String, Boolean> modeData = modes.get(position);
                viewHolder.modeName.setText(modeData.first);
                viewHolder.ivIsChoosen.setChecked(modeData.second);
            }
            // A final copy is required because the anonymous listener below captures the holder.
            ViewHolderItem finalViewHolder = viewHolder;
            // This listener flips the radio button and background, and the modes map that Save
            // reads. A fresh listener replaces the old one on every bind.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle follows the radio button's current state on screen, not the map,
                    // and sets a matching background colour for checked or unchecked.
                    if (finalViewHolder.ivIsChoosen.isChecked()) {
                        finalViewHolder.ivIsChoosen.setChecked(false);
                        finalViewHolder.checkboxBg.setBackgroundColor(getContext().getResources().getColor(R.color.edit_dialog_button_bg));
                    } else {
                        finalViewHolder.ivIsChoosen.setChecked(true);
                        finalViewHolder.checkboxBg.setBackgroundColor(getContext().getResources().getColor(R.color.checkbox_background_selected));
                    }
                    // Writes the new checked state back under the position captured at bind time,
                    // which is the value Save later reads.
                    modes.put(position, new Pair<>(modes.get(position).first, finalViewHolder.ivIsChoosen.isChecked()));
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without looking them up again.
     */
    static class ViewHolderItem {
        ViewGroup itemView;
        AppCompatRadioButton ivIsChoosen;
        View checkboxBg;
        TextView modeName;
    }

}
