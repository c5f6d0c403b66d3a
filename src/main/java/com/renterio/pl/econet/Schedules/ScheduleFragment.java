/*
 * Hosts one schedule page: it inflates the page layout, builds a SchedulePlotDrawer on its surface
 * view and replaces any child fragments with a VentEditFragment for its position. The position
 * travels through the arguments set by newInstance and read in onCreate. The child edit fragment
 * reaches the drawer through getSchedulePlotDrawer, and notifyDataChanged forwards to that child.
 * The drawer is built only if onAttach has already stored an EVT_Schedule2Activity as
 * parentActivity.
 */
package com.renterio.pl.econet.Schedules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.renterio.pl.econet.EconVentTronic.EVT_Schedule2Activity;
import com.renterio.pl.econet.R;

import java.util.List;

public class ScheduleFragment extends Fragment {

    protected static String FRAGMENT_POSITION_KEY ="position";
    protected Context context;
    protected ViewStub viewStub;
    protected ListView listView;
    protected int fragmentPosition;

    private BaseScheduleEditionFragment editFragment;
    private EVT_Schedule2Activity parentActivity;
    private View view;

    protected SchedulePlotDrawer plotDrawer;


    public static ScheduleFragment newInstance(int position){
        Bundle args = new Bundle();
        // The position is boxed as a serializable Integer, which getInt in onCreate still reads
        // back.
        args.putSerializable(FRAGMENT_POSITION_KEY, position);
        ScheduleFragment myFragment = new ScheduleFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onAttach(Activity mainActivity) {
        super.onAttach(mainActivity);
        if (mainActivity instanceof EVT_Schedule2Activity)
            this.parentActivity = (EVT_Schedule2Activity) mainActivity;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument, fragmentPosition stays 0.
        if (getArguments() != null && getArguments().containsKey(FRAGMENT_POSITION_KEY))
            fragmentPosition = getArguments().getInt(FRAGMENT_POSITION_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Relies on a non-null container to supply the context.
        context = container.getContext();

        view = inflater.inflate(R.layout.evt_schedule_fragment, container, false);
        viewStub = (ViewStub) view.findViewById(R.id.viewStub);
        listView = (ListView) view.findViewById(R.id.lvSchedules);

        // Builds the drawer and swaps the child fragments here on the main thread, while the
        // fragment is attached and its state not yet saved.
        new Runnable() //TODO dodac zrodlo
        {
            @Override
            public void run() {
                // Under any other host activity, no drawer is made and the child finds null.
                if (parentActivity != null) {
                    SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.scheduleSurfaceView);
                    // Keeps the surface above the fragment's window; with the drawer's translucent
                    // format, cleared pixels show the layout beneath.
                    surfaceView.setZOrderOnTop(true);
                    plotDrawer = new SchedulePlotDrawer(parentActivity, parentActivity.getValueConverter(), surfaceView, fragmentPosition);
                }

                // Child fragments restored after recreation are removed first, so the edition
                // container never holds two editors.
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if (fragments != null){
                    FragmentTransaction transaction = ScheduleFragment.this.getChildFragmentManager().beginTransaction();
                    for (Fragment fragment : fragments){
                        transaction.remove(fragment);
                    }
                    transaction.commit();
                }
                editFragment = VentEditFragment.newInstance(fragmentPosition);
                // The commit runs asynchronously, so the child attaches after plotDrawer has been
                // assigned above.
                getChildFragmentManager().beginTransaction().add(R.id.flScheduleEditionContainer, editFragment).commit();
            }
        }.run();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void notifyDataChanged() {
        // Throws if called before onCreateView has set editFragment.
        editFragment.notifyDataChanged();
    }

    /**
     * Returns null when the host is not EVT_Schedule2Activity or the view has not been created
     * yet.
     */
    public SchedulePlotDrawer getSchedulePlotDrawer() {
        return plotDrawer;
    }


    /**
     * The index read from the arguments, or 0 when none was given.
     */
    public int getFragmentPosition() {
        return fragmentPosition;
    }
}
