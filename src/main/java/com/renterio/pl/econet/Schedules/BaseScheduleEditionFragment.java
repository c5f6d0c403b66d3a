package com.renterio.pl.econet.Schedules;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.renterio.pl.econet.EconVentTronic.EVT_Schedule2Activity;

/**
 * Child of ScheduleFragment; gets the plot drawer from that parent so edits can redraw the plot.
 */
public abstract class BaseScheduleEditionFragment extends Fragment {

    //TODO zastanowic sie, czy nie przeniesc tego do PlotFragmentHeater/Air


    protected EVT_Schedule2Activity activity = null; //TODO usunac
    protected ListView listView; //TODO usunac z air i heater,
                                 //TODO dac w dol, ponizej //TODO wszystko dodane/pole, ktore odpowiada za view, ustawiac w
                                                            //TODO polu BaseEditionFragment (pod view ponizej)
    protected BaseScheduleEditAdapter adapter;
    protected Context context;
    protected Resources resources;
    protected int modeIndex;
    protected SchedulePlotDrawer plotDrawer = null;
    protected View view;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments; "modeIndex" must be supplied by
        // whoever creates it.
        modeIndex = getArguments().getInt("modeIndex");
    }

    public void onAttach(Activity mainActivity) {
        super.onAttach(mainActivity);
        if (mainActivity instanceof EVT_Schedule2Activity)    //TODO rozmazac na kilka metod (ogolne + override)
            this.activity = (EVT_Schedule2Activity) mainActivity;
        else
            this.activity = null;
        // plotDrawer stays null when the parent is not a ScheduleFragment, or when the parent has
        // not built its drawer yet; notifyDataChanged reads it from the parent again.
        if (getParentFragment() instanceof ScheduleFragment){
            plotDrawer = ((ScheduleFragment) getParentFragment()).getSchedulePlotDrawer();
        }
    }

    /**
     * Notify adapter that the data has changed. Redraw the plot.
     */
    public void notifyDataChanged(){
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The parent's drawer may have been built after this fragment attached. Until it exists
        // there is nothing to redraw: it draws itself once its surface is created.
        if (getParentFragment() instanceof ScheduleFragment)
            plotDrawer = ((ScheduleFragment) getParentFragment()).getSchedulePlotDrawer();
        if (plotDrawer != null)
            plotDrawer.redraw();
    }
}
