/*
 * Base fragment for the schedule list. In onAttach it takes the converter and the selected mode
 * from the hosting EVT_Schedule3Activity. onCreateView then inflates a list and a SurfaceView
 * preview and builds a SchedulePlotDrawer2 for that mode. notifyDataSetChanged re-reads the
 * activity's selected mode and redraws the plot, and showSchedule toggles the preview. The inner
 * BaseScheduleAdapter recycles list rows through view holders and leaves holder creation and
 * filling to subclasses.
 */
package com.renterio.pl.econet.Schedules.ThirdTry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.SchedulePlotDrawer2;
import com.renterio.pl.econet.Schedules.ValueConverters.EcoVentValueConverter;

/**
 * Rodzic frament Schedule Data. Parentem jest Activity.
 * Ten fragment po przypisaniu go do activity potrzebuje przekazać mu dane z odpowiedniej moda
 */

public class ScheduleFragment3 extends Fragment {

    // Aktualnie wybrany mod
    int currentModeIndex = 0;

    // Konwerter wartości
    protected EcoVentValueConverter valuesConverter;

    // Rysowanie grafiki preview wykresu
    protected SchedulePlotDrawer2 plotDrawer;

    // Parent Activity
    protected  EVT_Schedule3Activity parent;

    /**
     * Set in onCreateView. Subclasses attach their adapter to it after calling super.
     */
    protected ListView listView;


    public static ScheduleFragment3 newInstance() {
        return new ScheduleFragment3();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The preview is built only when onAttach found an EVT_Schedule3Activity host. Otherwise
        // surfaceView and plotDrawer stay null.
        View mainView = inflater.inflate(R.layout.evt_schedule_fragment_2,container,false);
        if(mainView != null) {
            listView = (ListView) mainView.findViewById(R.id.lvSchedules);
            if(parent != null) {
                surfaceView = (SurfaceView) mainView.findViewById(R.id.scheduleSurfaceView);
                // Places the SurfaceView above the window, so the plot is drawn over the list
                // rather than behind it.
                surfaceView.setZOrderOnTop(true);
                plotDrawer = new SchedulePlotDrawer2(parent, parent.getValueConverter(), surfaceView, currentModeIndex);
            }
        }
        return mainView;
    }

    /* ------------------ preview ---------------*/
    protected SurfaceView surfaceView;
    protected static String FRAGMENT_POSITION_KEY = "position";
    /**
     * GONE also removes the preview from layout, so the list can take its space.
     */
    public void showSchedule(boolean show)
    {
        if(show) surfaceView.setVisibility(View.VISIBLE);
        else surfaceView.setVisibility(View.GONE);

    }

    /**
     * Only an EVT_Schedule3Activity host is taken up. Its converter must be an
     * EcoVentValueConverter, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof EVT_Schedule3Activity) {
            parent = (EVT_Schedule3Activity)activity;
            currentModeIndex = parent.getCurrentModeIndex();
            valuesConverter = (EcoVentValueConverter)parent.getValueConverter();
        }
    }

    // Pobiera aktualny mod od aktywności rodzica i odświeża wykres
    public void notifyDataSetChanged() {
        // Pulls the index again instead of taking an argument, so it always matches the tab the
        // activity last stored.
        currentModeIndex = parent.getCurrentModeIndex();
        plotDrawer.setFragmentPosition(currentModeIndex);
        plotDrawer.redraw();
    }

    abstract class EditionViewHolder {}
    /**
     * The adapter holds no items of its own. The row count comes from getCount in subclasses, and
     * each row is filled from the converter.
     */
    abstract class BaseScheduleAdapter extends ArrayAdapter  {

        private Context context;
        private int layoutResourceId;
        protected EditionViewHolder viewHolder;

        public BaseScheduleAdapter(@NonNull Context context, int layoutResourceId) {
            super(context,layoutResourceId );
            this.context=context;
            this.layoutResourceId = layoutResourceId;
        }

        @NonNull
        @Override
        public View getView(int position,@Nullable View convertView, @NonNull ViewGroup parent) {

            // A new row is inflated only when no recycled view is offered. Recycled rows reuse the
            // holder stored in their tag.
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResourceId, parent, false);
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (EditionViewHolder) convertView.getTag();
            }
            // fillViewHolder reads the viewHolder field that was just set, so it must run right
            // after the holder lookup for the same row.
            fillViewHolder(position);
            return convertView;
        }

        protected abstract EditionViewHolder createViewHolder(View listRowView);
        protected abstract void fillViewHolder(final int viewPosition);
    }
}
