/*
 * Edits one time range of a schedule whose third value is shown as a number in a temperature
 * label. loadAdditional fills that label from the stored integer and makes it open a
 * ValuePickFragment. The picker's result sets the label text and wires the summary's submit
 * button. On submit, changeValue parses the label text back into the converter's integer form, so
 * the label is the only place the chosen value is held. It stores the range with the start and end
 * in order.
 */
package com.renterio.pl.econet.Schedules.LastTry.EditFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.ScheduleSetupSummaryFragment;
import com.renterio.pl.econet.Schedules.LastTry.TronicScheduleValuesConverter;

public class TronicRangeFragment extends EditRangeFragment {

    /**
     * The summary fragment's shared submit button, found by the "SUMMARY" tag, so that fragment
     * must already be added when this view is created.
     */
    private Button saveButton;

    private ValuePickFragment valuePickFragment;


    /**
     * Last step index reported by the picker; it is used only to rebuild the label text.
     */
    private int selectedPosition;

    private TextView tvTemperature;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tronic_schedule_setup_summary, container, false);
        tvRangeBegin = (TextView) view.findViewById(R.id.rangeStart);
        tvRangeEnd = (TextView) view.findViewById(R.id.rangeEnd);

        tvTemperature = (TextView) view.findViewById(R.id.fragment_schedule_setup_summary_temperature_value_text_view);
        saveButton = ((ScheduleSetupSummaryFragment) getFragmentManager().findFragmentByTag("SUMMARY")).getSubmitButton();

        imageView = (ImageView) view.findViewById(R.id.imageView8);
        setBackgroundTint();

        return view;
    }

    /**
     * Replaces the shared submit button's listener so a click stores the range and returns to the
     * menu. It runs from the picker's result callback, so before any pick the button keeps
     * whatever listener it had.
     */
    void init()
    {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeValue();
                scheduleActivity.backToMenu();
            }
        });
    }

    @Override
    protected void changeValue() {

        // Hours and minutes converted to half-hour slot indices
        int startPos = start[0] * 2 + start[1]  / 30;
        // For 7:45 this gives 7 * 2 + 45 / 30 = 14 + 1 = 15, the same slot as 7:30, because the
        // minutes divide as integers.
        int endPos = end[0] * 2 + end[1]  / 30;

        // Orders the pair so the stored start is never after the end: 20:00 to 6:00 gives 40 and
        // 12, which are stored as 12 and 40.
        if (startPos > endPos)
        {
            int temp = endPos;
            endPos = startPos;
            startPos = temp;
        }

        int[] retVal = new int[3];
        retVal[0] = startPos;
        retVal[1] = endPos;
        // Parses the label text as a float and scales it to the converter's stored integer form;
        // the text must parse or this throws.
        retVal[2] = ((TronicScheduleValuesConverter) valuesConverter).scaleValue(Float.parseFloat(tvTemperature.getText().toString()));
        valuesConverter.setRangeValue(modeIndex, rangeIndex, retVal);
        scheduleActivity.redraw();

    }



    @Override
    protected void loadAdditional(int[] values) {
        // With any other converter type nothing is wired and the label text is left unset.
        if (valuesConverter instanceof  TronicScheduleValuesConverter) {
            final TronicScheduleValuesConverter valueConverter = (TronicScheduleValuesConverter) valuesConverter;
            // Captured once at load, so every opening of the picker starts from the loaded value
            // rather than the last picked one.
            final float value = valueConverter.getValue(values[2]);
            tvTemperature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    valuePickFragment = ValuePickFragment.newInstance(getResources().getString(R.string.sch_range_user_mode), valueConverter.getMinValue(), valueConverter.getMaxValue(), valueConverter.getStep(),  value );

                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                            .add(R.id.harm_typed_summary_fragment_summary_frame_layout, valuePickFragment)
                            .addToBackStack(null)
                            .commit();

                    // Set after commit, which only schedules the transaction, so the callback is
                    // in place before the picker's onStart wires its buttons.
                    valuePickFragment.setOnValuePickResult(new ValuePickFragment.ValuePickResult() {
                        @Override
                        public void onNewValuePickSelected(int pickedValue) {
                            selectedPosition = pickedValue;
                            // The picker position is a step index; the temperature it stands for
                            // is shown, and changeValue parses it back.
                            tvTemperature.setText(Float.toString(valueConverter.getValue(selectedPosition)));
                            init();
                        }
                    });
                }
            });

            tvTemperature.setText(Float.toString(valueConverter.getValue(values[2])));
        }

    }

}
