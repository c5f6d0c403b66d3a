/*
 * Ventilation variant of the schedule list. It installs an adapter with a fixed five rows, and
 * each row shows one time range of the selected mode: a start time, an end time and a user-mode
 * spinner. All reads and writes go through the EcoVentValueConverter taken from the activity,
 * indexed by the current mode and the row position. Every time change also redraws the preview
 * plot. On a tab switch, notifyDataSetChanged first refreshes the plot in the base class and then
 * rebinds the rows.
 */
package com.renterio.pl.econet.Schedules.ThirdTry;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.ScheduleTimePickerDialog;

import java.util.List;

public class VentScheduleFragment extends ScheduleFragment3 {

    private SchedulesEditAdapter adapter;
    public static ScheduleFragment3 newInstance() {
        return new VentScheduleFragment();
    }

    // Po zmianie karty odśwież dane listy wyświetlanej we fragmencie
    @Override
    public void notifyDataSetChanged() {
        // super runs first so currentModeIndex is updated before the rows are refilled with it.
        super.notifyDataSetChanged();

       // The adapter is null until onCreateView has run.
       if(adapter != null)
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // parent serves as the context, so onAttach must already have found the activity.
        adapter = new SchedulesEditAdapter(parent);
        listView.setAdapter(adapter);
        return v;
    }

       private class SchedulesEditAdapter extends ScheduleFragment3.BaseScheduleAdapter {

           public SchedulesEditAdapter(@NonNull Context context) {
               super(context, R.layout.schedule_vent_edit_item);
       }

           @Override
           public void notifyDataSetChanged() {
               super.notifyDataSetChanged();
           }

           @Override
           protected EditionViewHolder createViewHolder(View listRowView) {
               EcoVentViewHolder viewHolder = new EcoVentViewHolder();
               viewHolder.title = (TextView)listRowView.findViewById(R.id.tvScheduleItemTitle);
               viewHolder.spinner = (Spinner)listRowView.findViewById(R.id.sVentUserMode);
               viewHolder.startTime = (TextView)listRowView.findViewById(R.id.rangeStart);
               viewHolder.stopTime = (TextView)listRowView.findViewById(R.id.rangeStop);
               return viewHolder;
           }

           private class EcoVentViewHolder extends EditionViewHolder {
               TextView title;
               TextView startTime;
               TextView stopTime;
               Spinner spinner;

           }

           @Override
           protected void fillViewHolder(final int viewPosition) {
           // Pobierz aktualnie wybrany mod od rodzica i odpowiedni schedulesData wypełniaj widok
               EcoVentViewHolder viewHolder = (EcoVentViewHolder)this.viewHolder;

               // With no converter, the row keeps its layout text and only the spinner is
               // disabled.
               if(valuesConverter != null)
               {
                   // Each array holds {hour, minute}.
                   final int[] startTimeArray = valuesConverter.getRangeStart(currentModeIndex, viewPosition);
                   final int[] endTimeArray = valuesConverter.getRangeEnd(currentModeIndex, viewPosition);
                   List<String> spinnerValues = valuesConverter.getValuesLabels();
                   // A new spinner adapter is built for every fill, listing the converter's
                   // user-mode labels.
                   ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent,
                           R.layout.custom_sec_spinner, R.id.tvSpinnerText, spinnerValues);

                   final View.OnClickListener startTimePickerCL, endTimePickerCL;

                   startTimePickerCL = new View.OnClickListener(){

                       @Override
                       public void onClick(View view) {

                           // The value is read again at click time, so the dialog opens on the
                           // latest stored time and not the one captured when the row was bound.
                           int[] newTimeArray = valuesConverter.getRangeStart(currentModeIndex, viewPosition);
                           ScheduleTimePickerDialog dialog = new ScheduleTimePickerDialog(
                                   getContext(),
                                   getResources().getString(R.string.evt_sch_set_begin_time),
                                   newTimeArray[0], newTimeArray[1]) {
                               @Override
                               public void onNewTimeSelected(int hour, int minute) {
                                   // The converter is written first, so the label and the redrawn
                                   // plot both show the new value.
                                   valuesConverter.setRangeStart(currentModeIndex, viewPosition, new int[]{hour, minute});
                                   // Minutes are zero-padded, so 8:05 is shown as "8:05".
                                   viewHolder.startTime.setText(String.format("%d:%02d", hour, minute));
                                   plotDrawer.redraw();
                               }
                           };
                           dialog.show();


                       }
                   };

                   endTimePickerCL = new View.OnClickListener(){
                       @Override
                       public void onClick(View view) {
                           int[] newTimeArray = valuesConverter.getRangeEnd(currentModeIndex, viewPosition);
                           ScheduleTimePickerDialog dialog = new ScheduleTimePickerDialog(
                                   getContext(),
                                   getResources().getString(R.string.evt_sch_set_end_time),
                                   newTimeArray[0], newTimeArray[1]) {
                               @Override
                               public void onNewTimeSelected(int hour, int minute) {
                                   // Same order as for the start time: store, relabel, then
                                   // redraw.
                                   valuesConverter.setRangeEnd(currentModeIndex, viewPosition, new int[]{hour, minute});
                                   viewHolder.stopTime.setText(String.format("%d:%02d", hour, minute));
                                   plotDrawer.redraw();
                               }
                           };

                           dialog.show();
                       }
                   };


                   // Index into getValuesLabels, so the spinner position and the stored user mode
                   // share one numbering.
                   int userModeIndex = valuesConverter.getUserMode(currentModeIndex, viewPosition);
                   adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
                   viewHolder.spinner.setAdapter(adapter);
                   // setSelection may fire onItemSelected. Only a mode other than the stored one is
                   // written, so a controller value that no mode maps to (shown as mode 0) is kept.
                   viewHolder.spinner.setSelection(userModeIndex);
                   viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                       @Override
                       public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                           // Writes only on a real change. The selection event that setSelection
                           // may fire for the stored value therefore rewrites nothing.
                           if (i != valuesConverter.getUserMode(currentModeIndex, viewPosition))
                               valuesConverter.setUserMode(currentModeIndex, viewPosition, i);
                       }

                       @Override
                       public void onNothingSelected(AdapterView<?> adapterView) {

                       }
                   });

                   // Wartość -1 oznacza nieustawiony czas
                   if (startTimeArray[0] != -1 && startTimeArray[1] != -1)
                      viewHolder.startTime.setText(String.format("%d:%02d", startTimeArray[0],
                               startTimeArray[1]));
                   else viewHolder.startTime.setText("-- : --");

                   // Example: {7, 30} shows "7:30", while {-1, 0} shows "-- : --".
                   if (endTimeArray[0] != -1 && endTimeArray[1] != -1)
                       viewHolder.stopTime.setText(String.format("%d:%02d", endTimeArray[0],
                               endTimeArray[1]));
                   else viewHolder.stopTime.setText("-- : --");

                   // Listeners are rebound on every fill because recycled row views may now stand
                   // for a different position, and the closures capture viewPosition.
                   viewHolder.startTime.setOnClickListener(startTimePickerCL);
                   viewHolder.stopTime.setOnClickListener(endTimePickerCL);
                   // The title is numbered from 1, so position 0 is shown with the number 1.
                   viewHolder.title.setText(getResources().getString(R.string.harm_title,viewPosition + 1));}
               else viewHolder.spinner.setEnabled(false);

           }

           @Override
           public int getCount() {
               // The list always has five rows, so positions 0 to 4 are passed to the converter
               // for every mode.
               return 5; //Dla ventanów zawsze depozycyjnie 5
           }


       }
}
