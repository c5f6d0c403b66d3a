/*
 * Shows a one-wheel dialog whose positions are evenly spaced numbers starting at startValue and
 * growing by step, and passes a changed value to the subclass's onNewTimeSelected. The constructor
 * turns the range into text labels with as many decimals as the step, then preselects the label
 * nearest to initValue. onClick parses the selected label back into a float. getFormat reads the
 * step field, so step must be assigned before getFormat is called.
 */
package com.renterio.pl.econet.Schedules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renterio.pl.econet.R;

public abstract class ScheduleValuePicker extends ScheduleBaseEditDialog implements View.OnClickListener
{
    private NumberPicker npValuePicker;
    private float initValue;
    String[] availibleValues;
    private String format;
    private float step;

    public ScheduleValuePicker(@NonNull Context context, String title, float startValue, float stopValue, float step, float initValue)
    {
        super(context);
        setContentView(R.layout.schedule_value_edit_dialog);
        this.initValue = initValue;
        this.step = step;

        format = getFormat();
        // The division truncates, so stopValue itself gets no label: start 0, stop 2 and step 0.5
        // give count 4 and the labels 0.0, 0.5, 1.0 and 1.5.
        int count = (int) ((stopValue-startValue)/step);
        availibleValues = new String[count];
        for (int i = 0; i < availibleValues.length; i++)
        {
            // Labels are startValue + i*step. Commas from locale formatting become dots so
            // Float.parseFloat can read them back.
            availibleValues[i] = String.format(format,(startValue + i * step)).replace(",", ".");
        }

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        saveBtn = (ImageButton) findViewById(R.id.saveEdition);
        cancelBtn = (ImageButton) findViewById(R.id.cancelEdition);
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        npValuePicker = (NumberPicker) findViewById(R.id.npValue);
        tvTitle.setText(title);

        setNumberPickerTextColor(npValuePicker,context.getResources().getColor(android.R.color.white));
        npValuePicker.setMinValue(0);
        // Wheel indexes 0 to count-1 match the label array one to one.
        npValuePicker.setMaxValue(count-1);
        npValuePicker.setDisplayedValues(availibleValues);
        // The initial value is turned into an index by rounding (initValue-startValue)/step; 2.5
        // with start 0 and step 0.5 selects index 5.
        npValuePicker.setValue( Math.round((initValue-startValue)/step));
    }

    // Number of decimal places follows the step's decimal places
    public final String getFormat()
    {
        // Float.toString(0.5f) is "0.5", so the dot is at index 1, one digit follows it, and the
        // format is "%.1f". A step of 1 prints as "1.0" and also gives "%.1f".
        String s = Float.toString(Math.abs(step));
        int intLength = s.indexOf('.');
        int freeParts = s.length()-intLength-1;
        return "%." + freeParts +"f";
    }

    public abstract void onNewTimeSelected(float value);

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case R.id.saveEdition:
                // The value comes from parsing the selected label, so it is the rounded text that
                // was shown, not the raw startValue + i*step.
                float value = Float.parseFloat(availibleValues[npValuePicker.getValue()]);
                // An unchanged value is not reported, and the dialog stays open until cancel is
                // clicked.
                if( value != initValue )
                {
                    onNewTimeSelected(value);
                    dismiss();
                }
                break;
            case R.id.cancelEdition:
                dismiss();
                break;
        }
    }
}
