/*
 * Shows a dialog with an hour wheel (00 to 23) and a minute wheel (00 or 30), and passes a changed
 * time to the subclass through onNewTimeSelected. The constructor loads the layout, sets each
 * wheel's index range and labels, and preselects the initial time. onClick turns the selected
 * indexes back into numbers through the same label arrays. Subclasses supply only the callback,
 * and the dialog dismisses itself after reporting a change.
 */
package com.renterio.pl.econet.Schedules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renterio.pl.econet.R;

public abstract class ScheduleTimePickerDialog extends ScheduleBaseEditDialog implements View.OnClickListener
{
    private NumberPicker npHours;
    private NumberPicker npMinutes;
    private int initHour;
    private int initMinute;
    /**
     * Index i of each array is the label shown at wheel position i, and onClick parses these
     * labels back into numbers.
     */
    private String[] availibleHours = {"00","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
    private String[] availibleMinutes = {"00","30"};

    public ScheduleTimePickerDialog(@NonNull Context context, String title, @Nullable int hour, @Nullable int minute)
    {
        super(context);
        setContentView(R.layout.schedule_time_edit_dialog);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        initHour = hour;
        initMinute = minute;

        npHours = (NumberPicker) findViewById(R.id.npHours);
        npMinutes = (NumberPicker) findViewById(R.id.npMinutes);
        setNumberPickerTextColor(npHours,context.getResources().getColor(android.R.color.white));
        setNumberPickerTextColor(npMinutes,context.getResources().getColor(android.R.color.white));
        npHours.setMinValue(0);
        npHours.setMaxValue(23);
        npMinutes.setMinValue(0);
        // The minute wheel has only two positions: index 0 shows 00 and index 1 shows 30.
        npMinutes.setMaxValue(1);

        // -1 means no initial value
        npHours.setValue( initHour!=-1 ? initHour : 0);
        npMinutes.setValue( initMinute!=-1 ? initMinute : 0);

        // NumberPicker needs at least max-min+1 displayed values, which the 24 hour labels and 2
        // minute labels give.
        npHours.setDisplayedValues(availibleHours);
        npMinutes.setDisplayedValues(availibleMinutes);

        saveBtn = (ImageButton) findViewById(R.id.cancelEdition);
        cancelBtn = (ImageButton) findViewById(R.id.saveEdition);

        // Both buttons share this listener, and onClick picks the action from the clicked view's
        // id, not from the field that holds it.
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public abstract void onNewTimeSelected(int hour,int minute);

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case R.id.cancelEdition:
                dismiss();
                break;
            case R.id.saveEdition:
                // Each wheel index is mapped to its label and parsed back: hour index 8 gives "08"
                // and then 8, and minute index 1 gives "30" and then 30.
                int h = Integer.parseInt( availibleHours[npHours.getValue()] );
                int m = Integer.parseInt( availibleMinutes[npMinutes.getValue()] );
                // When the time is unchanged, nothing is reported and the dialog stays open until
                // the cancel id is clicked.
                if( h!=initHour || m!=initMinute )
                {
                    onNewTimeSelected(h,m);
                    dismiss();
                }
                break;
        }
    }
}
