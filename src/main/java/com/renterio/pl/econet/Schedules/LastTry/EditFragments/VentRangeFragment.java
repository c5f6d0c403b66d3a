/*
 * Edits one time range of a schedule whose third value is an index into a list of mode labels.
 * loadAdditional reads the labels from the converter, shows the stored choice and writes the range
 * straight back. It also makes the mode label open a ModePickFragment, which reports through
 * onNewModeSelected. The summary fragment's shared accept and cancel buttons are wired in
 * onViewCreated and again in restoreSummaryState. Accept stores the range through changeValue and
 * returns to the menu; cancel only returns.
 */
package com.renterio.pl.econet.Schedules.LastTry.EditFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.ScheduleSetupSummaryFragment;
import com.renterio.pl.econet.Schedules.LastTry.VentSchedulesValuesConverter;

import java.util.List;

public class VentRangeFragment extends EditRangeFragment implements ModePickFragment.ModePicker {

    private TextView userMode;

    /**
     * Index into options of the chosen mode; it is stored as the range's third value.
     */
    private int selectedIndex;

    List<String> options;

    ModePickFragment modePickFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vent_schedule_setup_summary, container, false);
        tvRangeBegin = (TextView) view.findViewById(R.id.rangeStart);
        tvRangeEnd = (TextView) view.findViewById(R.id.rangeEnd);

        userMode = (TextView) view.findViewById(R.id.fragment_schedule_setup_summary_mode_value_text_view);
        // Both buttons belong to the summary fragment tagged "SUMMARY", which must already be
        // added.
        btnAccept = ((ScheduleSetupSummaryFragment) getFragmentManager().findFragmentByTag("SUMMARY")).getSubmitButton();
        btnCancel = ((ScheduleSetupSummaryFragment) getFragmentManager().findFragmentByTag("SUMMARY")).getCancelButton();

        imageView = (ImageView) view.findViewById(R.id.imageView8);
        setBackgroundTint();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has found the shared buttons, which this wiring needs.
        setGlobalButtonsActions();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void loadAdditional(int[] values) {
        if (valuesConverter instanceof  VentSchedulesValuesConverter) {
            final VentSchedulesValuesConverter valuesConverter = (VentSchedulesValuesConverter) this.valuesConverter;
            options = valuesConverter.getValuesLabels();

            userMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens at the current selectedIndex, so the picker reflects the last choice
                    // made here.
                    modePickFragment = ModePickFragment.newInstance(getResources().getString(R.string.sch_range_user_mode), selectedIndex, options);

                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                            .add(R.id.harm_typed_summary_fragment_summary_frame_layout, modePickFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

            // Only a three-value range (start, end, mode) sets the choice; values[2] must be a
            // valid index into options or get throws.
            if (values != null) {
                if (values.length == 3) {
                    selectedIndex = values[2];
                    userMode.setText(options.get(selectedIndex));
                    // Writes the loaded range back at once, so the converter holds the same start,
                    // end and mode as the screen shows.
                    changeValue();
                }
            }
        }
        else
        {
            // Fails at load when this editor is paired with a converter of another type.
            throw new IllegalStateException("Schedule values converter type does not match to edition fragment");
        }
    }

    @Override
    protected void changeValue() {
        int[] retVal = new int[3];
        // Same half-hour slots as the other editors: 6:30 gives 6 * 2 + 30 / 30 = 13. Start and
        // end are stored as they are, without being put in order.
        retVal[0] = start[0] * 2 + start[1] / 30;
        retVal[1] = end[0] * 2 + end[1] / 30;
        retVal[2] = selectedIndex;
        valuesConverter.setRangeValue(modeIndex, rangeIndex, retVal);
        scheduleActivity.redraw();
    }

    @Override
    public void onClick(View view) {
        // Handles clicks routed to this fragment as a listener; ids other than confirm and cancel
        // go to the base class.
        switch (view.getId()) {
            case R.id.btn_confirm: {
                changeValue();
                scheduleActivity.backToMenu();
            }
            break;
            case R.id.btn_cancel: {
                scheduleActivity.backToMenu();
            }
            break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onNewModeSelected(int newModeIndex) {
        // Only the held index and the label change here; the converter is written when accept
        // calls changeValue.
        selectedIndex = newModeIndex;
        userMode.setText(options.get(newModeIndex));
    }

    @Override
    public void restoreSummaryState() {
        setGlobalButtonsActions();
    }

    private void setGlobalButtonsActions()
    {
        // Stores the range before leaving, so the redraw in changeValue happens while this editor
        // is still shown.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeValue();
                scheduleActivity.backToMenu();
            }
        });
        // Leaves without writing, so the converter keeps the values it held at load.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleActivity.backToMenu();
            }
        });
    }
}
