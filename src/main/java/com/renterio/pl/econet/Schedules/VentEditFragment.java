/*
 * Shows five schedule rows for one ventilation mode, each with a start time, an end time and a
 * user-mode spinner, and writes edits straight into the activity's EcoVentValueConverter.
 * newInstance puts the mode index into the arguments. onAttach takes the converter from the
 * activity, and onCreateView inflates the list and attaches the adapter. The adapter reads each
 * row from the converter and opens ScheduleTimePickerDialog when a time is tapped. It then writes
 * the chosen time back, updates the row text and calls plotDrawer.redraw. When there is no
 * converter, a row only gets a disabled spinner.
 */
package com.renterio.pl.econet.Schedules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.ValueConverters.EcoVentValueConverter;

import java.util.Arrays;
import java.util.List;

public class VentEditFragment extends BaseScheduleEditionFragment
{
    private EcoVentValueConverter valuesConverter;

    public static VentEditFragment newInstance(int modeIndex)
    {
        Bundle args = new Bundle();
        // The int is boxed to an Integer, which is Serializable, and stored under the key
        // "modeIndex".
        args.putSerializable("modeIndex", modeIndex);
        VentEditFragment fragment = new VentEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        context = container.getContext();
        resources = getResources();
        view = inflater.inflate(R.layout.schedule_edit_vent,container,false);
        listView = (ListView) view.findViewById(R.id.lvSchedules);
        // The adapter holds no copy of the schedule; each row fill reads its values from the
        // converter.
        adapter = new SchedulesEditAdapter(context);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The converter is read from this.activity after super.onAttach; any converter that is not
        // an EcoVentValueConverter throws ClassCastException here.
        valuesConverter = (EcoVentValueConverter) this.activity.getValueConverter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private class SchedulesEditAdapter extends BaseScheduleEditAdapter
    {
        private List<String> values = Arrays.asList("Jeden","Dwa");

        public SchedulesEditAdapter(@NonNull Context context)
        {
            super(context,R.layout.schedule_vent_edit_item);
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        @Override
        protected EditionViewHolder createViewHolder(View view)
        {
            EcoVentViewHolder holder = new EcoVentViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tvScheduleItemTitle);
            holder.spinner = (Spinner) view.findViewById(R.id.sVentUserMode);
            holder.startTime = (TextView) view.findViewById(R.id.rangeStart);
            holder.stopTime = (TextView) view.findViewById(R.id.rangeStop);
            return holder;
        }

        @Override
        protected void fillViewHolder(int position)
        {
            // viewHolder is cast to EcoVentViewHolder, the type createViewHolder returns.
            final EcoVentViewHolder ecoVentViewHolder = (EcoVentViewHolder)viewHolder;

            if(valuesConverter!=null)
            {
                // Each range is an {hour, minute} pair, the same shape that setRangeStart and
                // setRangeEnd receive and that the h:mm text below prints.
                final int[] rs = valuesConverter.getRangeStart(modeIndex,position);
                final int[] re = valuesConverter.getRangeEnd(modeIndex,position);
                ArrayAdapter<String> spinnerVentTypesAdapter = new ArrayAdapter<String>(context,R.layout.custom_sec_spinner,R.id.tvSpinnerText,valuesConverter.getValuesLabels());
                // The position is copied into a final local so the listeners and dialogs created
                // below can capture it.
                final int p = position;
                View.OnClickListener startTimeClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The start time is read again when the field is tapped instead of reusing
                        // rs, so the dialog opens on the value last stored for this row.
                        final int[] rss = valuesConverter.getRangeStart(modeIndex,p);
                        ScheduleTimePickerDialog scheduleTimePickerDialog = new ScheduleTimePickerDialog(getContext(),getResources().getString(R.string.evt_sch_set_begin_time),rss[0],rss[1])
                        {
                            @Override
                            public void onNewTimeSelected(int hour, int minute)
                            {
                                // The converter is updated first, then the row text, and redraw is
                                // called last, after the stored change.
                                valuesConverter.setRangeStart(modeIndex,p,new int[]{hour,minute});
                                // The minute is zero-padded, so 8:00 shows as "8:00".
                                ecoVentViewHolder.startTime.setText(String.format("%d:%02d",hour,minute));
                                plotDrawer.redraw();
                            }
                        };
                        scheduleTimePickerDialog.show();
                    }
                };

                View.OnClickListener stopTimeClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Same flow as the start time, but it reads and writes the end of the
                        // range for row p.
                        final int[] rss = valuesConverter.getRangeEnd(modeIndex,p);
                        ScheduleTimePickerDialog scheduleTimePickerDialog = new ScheduleTimePickerDialog(getContext(),getResources().getString(R.string.evt_sch_set_end_time),rss[0],rss[1])
                        {
                            @Override
                            public void onNewTimeSelected(int hour, int minute)
                            {
                                valuesConverter.setRangeEnd(modeIndex,p,new int[]{hour,minute});
                                ecoVentViewHolder.stopTime.setText(String.format("%d:%02d",hour,minute));
                                plotDrawer.redraw();
                            }
                        };
                        scheduleTimePickerDialog.show();
                    }
                };

                // The stored user mode is used directly as the spinner position in the list
                // returned by getValuesLabels.
                final int selectedItemIndex = valuesConverter.getUserMode(modeIndex,position);

                spinnerVentTypesAdapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
                ecoVentViewHolder.spinner.setAdapter(spinnerVentTypesAdapter);
                ecoVentViewHolder.spinner.setSelection(selectedItemIndex);
                // This listener is set after setSelection, but Spinner can still report the
                // initial selection later; only a mode other than the stored one is written, so a
                // controller value that no mode maps to (shown as mode 0) is kept.
                ecoVentViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i != valuesConverter.getUserMode(modeIndex,p))
                            valuesConverter.setUserMode(modeIndex,p,i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The row text is set from the stored pairs each time the row is filled: {7, 30}
                // shows as "7:30".
                ecoVentViewHolder.startTime.setText(String.format("%d:%02d",rs[0],rs[1]));
                ecoVentViewHolder.stopTime.setText(String.format("%d:%02d",re[0],re[1]));
                ecoVentViewHolder.startTime.setOnClickListener(startTimeClickListener);
                ecoVentViewHolder.stopTime.setOnClickListener(stopTimeClickListener);
            }
            else
            {
                // Without a converter, this fill disables the spinner and attaches no listeners.
                ecoVentViewHolder.spinner.setEnabled(false);
            }
        }

        @Override
        public int getCount()
        {
            // The list always has five rows, positions 0 to 4, whatever the converter holds.
            return 5;
        }

        /**
         * Keeps the views of one row, found once in createViewHolder so fillViewHolder does not
         * look them up again.
         */
        private class EcoVentViewHolder extends EditionViewHolder
        {
            Spinner spinner;
            TextView startTime;
            TextView stopTime;
            TextView title;
        }
    }
}
