/*
 * Shows one list row for each of schedulesCount schedules and sends the edited schedule to the
 * server. newInstance packs the arguments, and onCreate reads them back. onAttach runs before
 * onCreate: it requires the host activity to implement IScheduleActivity, reads the invalid-range
 * flags from it and installs ScheduleAdapter. Each row shows a colour, a 1-based title and an
 * error icon, and reports focus and configure clicks to the activity. The save button takes the
 * JSON payload from the host ScheduleActivity's converter, starts EcosrvService with it, sets the
 * activity result and finishes the activity on success and on failure alike.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.pl.econet.EconVentTronic.EVT_CopySchedules;
import com.renterio.pl.econet.EcosrvService;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.ServiceMethod;

import org.json.JSONArray;

public class SchedulesListFragment extends ListFragment {


//    button for copy all setting


    private ViewGroup btnCopyDays;

    /**
     * Mode names from the arguments, passed to the copy dialog.
     */
    String[] modesNames;

    /**
     * Row count returned by ScheduleAdapter.getCount; it is set in onCreate, before the list first
     * asks for it.
     */
    int schedulesCount;

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    static String SCHEDULES_COUNT_KEY = "schCntKey";
    static String MODES_NAMES_KEY = "modesKey";
    static String HARM_INDEX_KEY = "harmindKey";
    static String DEVICE_UID_KEY = "devuidKey";

    /**
     * Sent as harmid together with the device UID as uid when saving, and returned to the caller
     * as harmIndex.
     */
    int harmIndex;
    String deviceUID;

//    button for sending settings

    private ViewGroup btnSave;

//    adapter for listview

    private ArrayAdapter adapter;

//    listener

    private IScheduleActivity callbacks;

//    validations (true if schedule's invalid)

    private boolean[] schedulesValidations;

    /**
     * The values go into the arguments Bundle rather than fields, so they survive the system
     * recreating the fragment and are read again in onCreate.
     */
    public static SchedulesListFragment newInstance(int schedulesCount, String[] modesNames, String deviceUID, int harmIndex)
    {
        Bundle arguments = new Bundle();
        arguments.putInt(SCHEDULES_COUNT_KEY, schedulesCount);
        arguments.putStringArray(MODES_NAMES_KEY, modesNames);
        arguments.putInt(HARM_INDEX_KEY, harmIndex);
        arguments.putString(DEVICE_UID_KEY, deviceUID);

        SchedulesListFragment listFragment = new SchedulesListFragment();

        listFragment.setArguments(arguments);

        return listFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evt_schedule_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

//        init copy schedule button

        btnCopyDays = (ViewGroup)view.findViewById(R.id.btnScheduleCopy);

        btnCopyDays.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EVT_CopySchedules copyDialog = new EVT_CopySchedules(getActivity(), "Tytu\u0142", modesNames);
                copyDialog.show();
            }
        });

//        init save schedule button

        btnSave = (ViewGroup)view.findViewById(R.id.btnScheduleSave);

        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The whole save sits in one try, so any exception ends in the error toast,
                // including a JSONException from prepareValuesToSend or a failed cast to
                // ScheduleActivity; the finally block closes the activity in both cases.
                try
                {
//                    show loader

                    ((ScheduleActivity)getActivity()).runLoader();

                    JSONArray valuesToSend = ((ScheduleActivity) getActivity()).getSchedulesDataConverter().prepareValuesToSend();

                    // The request is a path plus a query string of uid, harmid and values, where
                    // values is the JSON array text; for harmIndex 2 the string contains harmid=2.
                    ServiceMethod sm = new ServiceMethod("/service/setETMobileSchedules", String.format("uid=%s&harmid=%s&values=%s", deviceUID, harmIndex, valuesToSend.toString()));

                    Intent sendValuesIntent = new Intent(getActivity(), EcosrvService.class);

                    sendValuesIntent.putExtra("DEV_METHOD", sm);

                    sendValuesIntent.putExtra("AUTH_STRING", ((ScheduleActivity)getActivity()).getAuthData());

                    // The server host comes from the activity's preferences under serveraddr, with
                    // an empty string when the key is missing.
                    sendValuesIntent.putExtra("HOST", ((ScheduleActivity)getActivity()).getPreferences().getString("serveraddr", ""));

                    ((ScheduleActivity)getActivity()).startService(sendValuesIntent);
                    // startService only queues the request, so the result is set before the server
                    // answers: RESULT_OK means the request was started, and the caller gets
                    // harmIndex and the sent JSON text as harmValue.
                    Intent result = new Intent();
                    result.putExtra("harmIndex", harmIndex);
                    result.putExtra("harmValue", valuesToSend.toString());
                    getActivity().setResult(Activity.RESULT_OK, result);



                }
                catch (Exception e)
                {
                    // Reached for any exception in the try; after the toast, the finally block
                    // still finishes the activity.
                    Toast.makeText(getActivity(), getResources().getString(R.string.evt_menu_struct_schedule_save_error), Toast.LENGTH_LONG).show();
                }
                finally
                {
                    ((ScheduleActivity)getActivity()).finish();
                }

            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

//        extract arguments

        schedulesCount = getArguments().getInt(SCHEDULES_COUNT_KEY);
        modesNames = getArguments().getStringArray(MODES_NAMES_KEY);
        deviceUID = getArguments().getString(DEVICE_UID_KEY);
        harmIndex = getArguments().getInt(HARM_INDEX_KEY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

//        parent activity must implement listener

        if(!(getActivity() instanceof IScheduleActivity))
            throw new IllegalStateException("Activity must implement ISchdeuleActivity");

        callbacks = (IScheduleActivity)getActivity();

        // The flags hold one entry per row position; they are read once here and refreshed only
        // when notifyDataSetChanged is called on the adapter.
        schedulesValidations = callbacks.checkInvalidRanges();

//        build list

        adapter = new ScheduleAdapter(getActivity(), R.layout.schedule_listrow);

        // ListFragment keeps the adapter and hands it to the list once the view exists, so it can
        // be set before onCreateView.
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // Focusing a row reports only its index; the row's own button in getView starts
        // configuration.
        callbacks.onItemFocused(position);
    }

    /**
     * Keeps no items of its own: getCount comes from schedulesCount, and getView draws each row
     * from its position, the colour table and schedulesValidations.
     */
    private class ScheduleAdapter extends ArrayAdapter
    {

        private static final int MAX_COLORS = 5;

        private int[] colorsTable = new int[MAX_COLORS];

        public ScheduleAdapter(@NonNull Context context, @LayoutRes int resource)
        {
            super(context, resource);

            // Looks up colours sh_color_1 to sh_color_5 by name into slots 0 to 4, so row position
            // p gets sh_color_(p+1) and positions index the table from 0 to 4.
            for(int i =1; i <= MAX_COLORS; i++)
            {
                int colorId = getContext().getResources().getIdentifier("sh_color_" + i, "color", getContext().getPackageName());

                colorsTable[i - 1] = getContext().getResources().getColor(colorId);
            }
        }

        @Override
        @NonNull
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            ScheduleItemViewHolder viewRef = null;

            // Rows are recycled: a new row is inflated and its children are found once, then the
            // holder travels in the view's tag for later positions.
            if(convertView == null)
            {
                convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.schedule_listrow, parent, false);

                viewRef = new ScheduleItemViewHolder();

//                find elements, that can be changed

                viewRef.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
                viewRef.ConfButton = convertView.findViewById(R.id.btnConfigure);
                viewRef.ivErrorImage = (ImageView)convertView.findViewById(R.id.ivSchError);
                viewRef.vScheduleColor = convertView.findViewById(R.id.vScheduleColor);

                convertView.setTag(viewRef);
            }
            else
            {
                viewRef = (ScheduleItemViewHolder)convertView.getTag();
            }

//            set schedule color

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                viewRef.vScheduleColor.setBackgroundTintList(ColorStateList.valueOf(colorsTable[position]));

//            set title

            viewRef.tvTitle.setText(
                    getResources().getString(R.string.harm_title, position + 1)
            );

//            set callbacks

            viewRef.ConfButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    callbacks.onItemSelected(position, colorsTable[position]);
                }
            });

//            set error image visibility

            viewRef.ivErrorImage.setVisibility(schedulesValidations[position] ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

        @Override
        public int getCount() {
            // The count comes from the arguments, not from ArrayAdapter's own item list, which
            // stays empty because no objects were passed.
            return schedulesCount;
        }

        @Override
        public void notifyDataSetChanged() {
            // The flags are fetched again before the redraw, so the error icons follow the latest
            // validation.
            schedulesValidations = callbacks.checkInvalidRanges();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views, so findViewById runs only when the row is first inflated.
     */
    static class ScheduleItemViewHolder
    {
        TextView tvTitle;
        View ConfButton;
        ImageView ivErrorImage;
        View vScheduleColor;
    }
}
