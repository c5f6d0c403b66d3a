/*
 * Lists seven checkboxes named from the ecoster_scheduledays array. On save it passes
 * ScheduleActivity.copySchedulesForDays one flag per box, in the same order; cancel only closes
 * the dialog.
 */
package com.renterio.pl.econet;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks the days of the week that the schedule's current day is copied to.
 */
public class ScheduleDaysDialog extends Dialog implements View.OnClickListener
{
    private ScheduleActivity scheduleActivity;
    /**
     * Seven boxes, so the names array needs at least seven entries or the constructor throws.
     */
    private CheckBox[] days = new CheckBox[7];

    public ScheduleDaysDialog(ScheduleActivity activity, String title) {
        super(activity, R.style.econetDialogTheme);
        this.scheduleActivity = activity;
        this.setContentView(R.layout.dialog_schedule_days);

        ((TextView)this.findViewById(R.id.tvSchDaysTitle)).setText(title);
        LinearLayout daysLayout = (LinearLayout)this.findViewById(R.id.laySchDays);
        String[] names = activity.getResources().getStringArray(R.array.ecoster_scheduledays);
        for (int i = 0; i < days.length; i++) {
            days[i] = new CheckBox(activity);
            days[i].setText(names[i]);
            daysLayout.addView(days[i]);
        }
        this.findViewById(R.id.btnSchDaysSave).setOnClickListener(this);
        this.findViewById(R.id.btnSchDaysCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click other than save, cancel included, only dismisses the dialog.
        if (view.getId() == R.id.btnSchDaysSave) {
            boolean[] selected = new boolean[days.length];
            for (int i = 0; i < days.length; i++) {
                selected[i] = days[i].isChecked();
            }
            // Flag i is true when box i was checked, in the order of the names array.
            scheduleActivity.copySchedulesForDays(selected);
        }
        this.dismiss();
    }
}
