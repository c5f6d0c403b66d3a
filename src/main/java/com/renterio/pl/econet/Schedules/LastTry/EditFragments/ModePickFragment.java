/*
 * Shows a wheel of mode labels over the schedule summary and hands the picked index to the range
 * editor. newInstance fills the title, the start index and the labels. onCreateView borrows the
 * Submit and Cancel buttons of the fragment tagged "SUMMARY", and onStart fills the wheel and
 * wires those buttons. Either button pops this fragment and asks the editor, found by the tag
 * "ECOVENT", to restore the summary.
 */
package com.renterio.pl.econet.Schedules.LastTry.EditFragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.ScheduleSetupSummaryFragment;

import java.util.List;

/**
 * Picks a range's mode from its labels, over the range editor; ValuePickFragment is its twin for
 * values. The choice goes to the range editor of the ECOVENT type.
 */
public class ModePickFragment extends Fragment {

    /**
     * Implemented by the fragment tagged with the ECOVENT name; it gets the chosen index, and
     * restoreSummaryState is called after each close.
     */
    public interface ModePicker
    {
        void onNewModeSelected(int newModeIndex);

        void restoreSummaryState();
    }

    String title;
    int selectedIndex;
    List<String> options;

    FragmentManager fragmentManager;
    Button saveButton;
    Button cancelButton;

    NumberPicker userMode;

    public static ModePickFragment newInstance(String title, int selectedIndex, List<String> options)
    {
        ModePickFragment modeFragment = new ModePickFragment();
        modeFragment.title = title;
        modeFragment.selectedIndex = selectedIndex;
        modeFragment.options = options;
        return modeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_mode_pick, container, false);
        fragmentManager = getFragmentManager();
        userMode = (NumberPicker) view.findViewById(R.id.spUserMode);
        // Both buttons belong to the summary fragment, so that fragment must already be added
        // under the tag "SUMMARY" when this view is built.
        saveButton = ((ScheduleSetupSummaryFragment) fragmentManager.findFragmentByTag("SUMMARY")).getSubmitButton();
        cancelButton = ((ScheduleSetupSummaryFragment) fragmentManager.findFragmentByTag("SUMMARY")).getCancelButton();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ValuePickFragment.setNumberPickerTextColor(userMode, getResources().getColor(android.R.color.black));
        userMode.setMinValue(0);
        // The index range matches the label count, because setDisplayedValues needs one label per
        // value: three labels give 0..2. options needs at least one label, since NumberPicker
        // rejects a negative maximum.
        userMode.setMaxValue(options.size() - 1);
        userMode.setDisplayedValues(options.toArray(new String[0]));
        userMode.setValue(selectedIndex);
        userMode.setWrapSelectorWheel(false);

        // setOnClickListener replaces the summary's own listeners on these borrowed buttons while
        // the picker is shown.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getModePicker().onNewModeSelected(userMode.getValue());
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

    private ModePicker getModePicker()
    {
        return (ModePicker) fragmentManager.findFragmentByTag(EditRangeFragment.HarmTypes.ECOVENT.name());
    }

    public void dismissFragment()
    {
        // popBackStack only queues the pop, so restoreSummaryState runs while this fragment is
        // still attached.
        fragmentManager.popBackStack();
        getModePicker().restoreSummaryState();
    }
}
