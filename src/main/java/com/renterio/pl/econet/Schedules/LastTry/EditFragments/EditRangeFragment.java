/*
 * Edits one range of a schedule mode. newInstance picks the class by HarmTypes, and the host
 * activity, which must implement IScheduleActivity, supplies the converter. The converter gives
 * and takes the begin and end as counts of half hours. The fragment takes over the save and cancel
 * buttons of the fragment tagged SUMMARY: save writes the range back and redraws, and both buttons
 * return to the menu. The mode, the range and the colour must be set before the view is created.
 */
package com.renterio.pl.econet.Schedules.LastTry.EditFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.IScheduleActivity;
import com.renterio.pl.econet.Schedules.LastTry.ScheduleSetupSummaryFragment;
import com.renterio.pl.econet.Schedules.LastTry.SchedulesValuesConverter;

/**
 * Edits one range of a schedule mode: its begin and end, picked in half hours. This class edits
 * on/off ranges; its subclasses add the range's value (temperature or mode).
 */
public class EditRangeFragment extends Fragment implements View.OnClickListener {

    public enum HarmTypes {
        ECOTRONIC_VALUE,
        ONOFF,
        ECOVENT
    }

    /**
     * Set by newInstance; stays ONOFF for a fragment built with the plain constructor.
     */
    protected HarmTypes type = HarmTypes.ONOFF;
    /**
     * Together with rangeIndex, selects the range in the converter; onViewCreated reads both.
     */
    protected int modeIndex;
    protected int rangeIndex;
    /**
     * Read once, in onCreateView; it is 0 if not set before then.
     */
    protected int backgroundColor;

    // hour and minute
    protected int[] start = new int[2];
    protected int[] end = new int[2];

    protected TextView tvRangeBegin;
    protected TextView tvRangeEnd;
    protected ImageView imageView;
    protected Button btnAccept;
    protected Button btnCancel;

    protected IScheduleActivity scheduleActivity;
    protected SchedulesValuesConverter valuesConverter;

    public static EditRangeFragment newInstance(HarmTypes harmType) {
        EditRangeFragment fragment;
        switch (harmType) {
            case ECOTRONIC_VALUE:
                fragment = new TronicRangeFragment();
                break;
            case ECOVENT:
                fragment = new VentRangeFragment();
                break;
            default:
                fragment = new EditRangeFragment();
                break;
        }
        fragment.type = harmType;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IScheduleActivity, or this cast throws ClassCastException.
        scheduleActivity = (IScheduleActivity) context;
        valuesConverter = scheduleActivity.getValueConverter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onoff_schedule_setup_summary, container, false);
        tvRangeBegin = (TextView) view.findViewById(R.id.rangeStart);
        tvRangeEnd = (TextView) view.findViewById(R.id.rangeEnd);
        imageView = (ImageView) view.findViewById(R.id.imageView8);
        setBackgroundTint();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment tagged SUMMARY must already be added; otherwise summary is null and the next
        // line throws.
        ScheduleSetupSummaryFragment summary = (ScheduleSetupSummaryFragment) getFragmentManager().findFragmentByTag("SUMMARY");
        btnAccept = summary.getSubmitButton();
        btnCancel = summary.getCancelButton();
        restoreSummaryState();

        // values[0] and values[1] are the begin and end in half hours; loadAdditional gets the
        // whole array for any further fields.
        int[] values = valuesConverter.getRangeValue(modeIndex, rangeIndex);
        setTime(start, tvRangeBegin, values[0]);
        setTime(end, tvRangeEnd, values[1]);
        tvRangeBegin.setOnClickListener(this);
        tvRangeEnd.setOnClickListener(this);
        loadAdditional(values);
    }

    /** Sets an hour and minute from a count of half hours (-1, an empty range, stays -1 and shows 00:00). */
    private void setTime(int[] time, TextView textView, int halfHours) {
        // For example, 15 half hours give hour 7 and minute 30. -1 gives 0 and -30 because Java
        // integer division truncates toward zero, and changeValue turns that back into -1.
        time[0] = halfHours / 2;
        time[1] = (halfHours % 2) * 30;
        // Math.max keeps -1 from indexing the array, so an empty range shows the first entry.
        textView.setText(getResources().getStringArray(R.array.schedule_hours)[Math.max(halfHours, 0)]);
    }

    /** The begin or the end is picked from the day's half hours. */
    @Override
    public void onClick(final View view) {
        if (view == tvRangeBegin || view == tvRangeEnd) {
            new AlertDialog.Builder(getContext())
                    .setItems(R.array.schedule_hours, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index of the picked item is itself the count of half hours.
                            setTime(view == tvRangeBegin ? start : end, (TextView) view, which);
                        }
                    }).show();
        }
    }

    /** Gives the summary's save and cancel buttons back to this range. */
    public void restoreSummaryState() {
        // These buttons belong to the summary fragment; setting new listeners replaces any set
        // earlier, so the range shown last owns them.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves before leaving, so the redraw inside changeValue runs before backToMenu.
                changeValue();
                scheduleActivity.backToMenu();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleActivity.backToMenu();
            }
        });
    }

    /** Writes the edited range back to the converter. */
    protected void changeValue() {
        int[] retVal = new int[2];
        // The inverse of setTime: 7:30 gives 7*2 + 30/30 = 15.
        retVal[0] = start[0] * 2 + start[1] / 30;
        retVal[1] = end[0] * 2 + end[1] / 30;
        valuesConverter.setRangeValue(modeIndex, rangeIndex, retVal);
        scheduleActivity.redraw();
    }

    /** Loads what the range holds beside its begin and end. */
    protected void loadAdditional(int[] values) {
    }

    protected void setBackgroundTint() {
        // Null when the layout has no imageView8.
        if (imageView != null) {
            imageView.setBackgroundColor(backgroundColor);
        }
    }

    public void setCurrentMode(int modeIndex) {
        this.modeIndex = modeIndex;
    }

    public void setRangeIndex(int rangeIndex) {
        this.rangeIndex = rangeIndex;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public HarmTypes getType() {
        return type;
    }
}
