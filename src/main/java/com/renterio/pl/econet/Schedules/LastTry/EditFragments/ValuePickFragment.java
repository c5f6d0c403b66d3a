/*
 * Shows a NumberPicker of evenly spaced values from a minimum to a maximum and reports the chosen
 * step index to a caller. A caller builds it with newInstance, adds it over the summary and sets a
 * ValuePickResult. onCreateView finds the summary fragment's shared submit and cancel buttons, and
 * onStart builds the labels and takes those buttons over. Save passes the index to the callback
 * and then dismisses; cancel only dismisses. dismissFragment pops the picker and asks the range
 * editor to restore its own button handlers.
 */
package com.renterio.pl.econet.Schedules.LastTry.EditFragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.ScheduleSetupSummaryFragment;

import java.lang.reflect.Field;

public class ValuePickFragment extends Fragment {

    float minValue;
    float maxValue;
    float step;
    int value;
    float initVal;
    String title;

    FragmentManager fragmentManager;
    View.OnClickListener listener;
    Button saveButton;
    Button cancelButton;

    NumberPicker userMode;

    /**
     * Step index of the shown entry; the -1 start is replaced in initViews before the buttons that
     * report it are wired.
     */
    int selectedValue = -1;

    ValuePickFragment.ValuePickResult valuePickResult;

    /**
     * Receives a step index, not the value itself; the caller maps it back with its own converter.
     */
    interface ValuePickResult
    {
        void onNewValuePickSelected(int newValuePos);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_mode_pick, container, false);
        fragmentManager = getFragmentManager();
        userMode = (NumberPicker) view.findViewById(R.id.spUserMode);
        saveButton = ((ScheduleSetupSummaryFragment) fragmentManager.findFragmentByTag("SUMMARY")).getSubmitButton();
        cancelButton = ((ScheduleSetupSummaryFragment) fragmentManager.findFragmentByTag("SUMMARY")).getCancelButton();
        return view;
    }

    /**
     * Builds the picker on every start, so a restart re-reads the fields and takes the shared
     * buttons over again.
     */
    @Override
    public void onStart() {
        super.onStart();
        initViews();
    }

    /**
     * Colours the picker's input text and also its wheel paint, which it reads through reflection
     * from the private mSelectorWheelPaint field. It stops at the first EditText child where this
     * works and returns true. A reflection failure on one child moves on to the next, and false
     * means no child was coloured.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

    /**
     * The values are kept only in fields set through the setters, not in an arguments bundle.
     */
    public static ValuePickFragment newInstance(String title, float minValue, float maxValue, float step, float val)
    {
        ValuePickFragment temperatureFragment = new ValuePickFragment();
        temperatureFragment.setTitle(title);
        temperatureFragment.setMinValue(minValue);
        temperatureFragment.setMaxValue(maxValue);
        temperatureFragment.setStep(step);
        temperatureFragment.setInitVal(val);

        return temperatureFragment;
    }

    /**
     * Must be set before save is clicked, because the save handler calls it without a null check.
     */
    void setOnValuePickResult(ValuePickFragment.ValuePickResult thisResult)
    {
        valuePickResult = thisResult;
    }

    public void initViews() {
        setNumberPickerTextColor(userMode, getResources().getColor(android.R.color.black));
        // Entry count includes the maximum: min 5, max 30, step 0.5 gives 51 entries.
        String[] labels = new String[Math.round((maxValue-minValue) / step) + 1];
        for (int i = 0; i < labels.length; ++i)
        {
            // Labels count from minValue by step; the comma replacement keeps the decimal point
            // under locales that print a comma.
            labels[i] = String.format(getFormat(), minValue + i*step).replace(",", ".");
        }

        // The position is the step index of initVal above minValue, kept within the entries (the
        // picker would wrap a position past them round to the other end).
        selectedValue = Math.min(Math.max(Math.round((initVal - minValue) / step), 0), labels.length - 1);

        userMode.setMinValue(0);
        // Equals labels.length - 1, so each position maps to exactly one label: 50 in the 51-entry
        // example.
        userMode.setMaxValue(Math.round((maxValue - minValue) / step));
        userMode.setDisplayedValues(labels);
        userMode.setValue(selectedValue);
        // Stops scrolling past either end, so the shown label always matches a valid index.
        userMode.setWrapSelectorWheel(false);
        // Keeps selectedValue on the visible position, so save reports what the user sees.
        userMode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedValue = picker.getValue();
            }
        });

        // Overwrites the summary's submit listener while the picker is shown; dismissFragment has
        // the editor put its own listener back.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the pop, so the caller can update its views while this
                // fragment is still attached.
                valuePickResult.onNewValuePickSelected(selectedValue);
                dismissFragment();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFragment();
            }
        });
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    // Builds a format with as many decimals as the step has
    public final String getFormat() {
        // For a step of 0.5, Float.toString gives "0.5" with the dot at index 1, and 3 - 1 - 1 = 1
        // gives "%.1f". A step of 1 gives "1.0" and also one decimal.
        String step = Float.toString(Math.abs(this.step));
        int index = step.indexOf('.');
        int coutAfterDot = step.length() - index - 1;
        return "%." + coutAfterDot + "f";
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setMinValue(float value)
    {
        this.minValue = value;
    }

    public void setMaxValue(float value)
    {
        this.maxValue = value;
    }

    public void setStep(float step)
    {
        this.step = step;
    }

    public void setInitVal(float value)
    {
        this.initVal = value;
    }

    public void dismissFragment()
    {
        // Pops the transaction that added this picker, which was put on the back stack, and gives
        // the summary's buttons back to the range editor.
        fragmentManager.popBackStack();
        ((EditRangeFragment) fragmentManager.findFragmentByTag(EditRangeFragment.HarmTypes.ECOTRONIC_VALUE.name())).restoreSummaryState();
    }

}
