/*
 * Hosts the schedule editor for one device output. It reads the output index, edit settings and
 * schedule values from the launching intent and builds a value converter from them. The plot
 * drawer reads that converter, and getValueConverter hands the same instance out. Each mode has a
 * tab that selects which mode the plot and range list show. Picking a range swaps the list for a
 * summary fragment on the back stack and locks the tabs until back is pressed. Saving sends the
 * converter's values to the server through EcosrvService, returns them as the activity result and
 * finishes.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.pl.econet.EconetParentActivity;
import com.renterio.pl.econet.EcosrvService;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.EditFragments.EditRangeFragment;
import com.renterio.pl.econet.ServiceMethod;
import com.renterio.pl.econet.Tools;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ScheduleActivity extends EconetParentActivity implements View.OnClickListener, IScheduleActivity
{
    /**
     * While false, any slide of the info panel hides the surface view. While true, a slide shows
     * it again.
     */
    boolean infoSliderExpanded = false;
    @SuppressWarnings("FieldCanBeLocal")
    private SchedulesValuesConverter schedulesDataConverter;

    public SchedulesValuesConverter getSchedulesDataConverter()
    {
        return schedulesDataConverter;
    }

    private String deviceUID;
    private int harmIndex;
    private JSONObject editSettings;
    private JSONArray values;
    private SchedulePlotDrawer plotDrawer;
    private SurfaceView surfaceView;
    private EditRangeFragment rangeFragment;
    private String[] modesNames;
    private int currentModeIndex;
    private ScheduleSetupSummaryFragment scheduleSetupSummaryFragment;
    private TabLayout tabLayout;
    private ListFragment listFragment;
    private TextView tvscheduleTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_evt_schedule_3);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // All four extras are required. Without any of them the user sees an error and the
        // activity closes before any view is wired.
        if (extras == null
                || !extras.containsKey("harmIndex")
                || !extras.containsKey("editSettings")
                || !extras.containsKey("values")
                || !extras.containsKey("deviceUID"))
        {
            Toast.makeText(this, R.string.evt_menu_struct_schedule_error, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }
        try
        {
            surfaceView = (SurfaceView) findViewById(R.id.scheduleSurfaceView);
            // A top-ordered surface draws above the rest of the window, which is why the info
            // panel listener below hides it while the panel moves.
            surfaceView.setZOrderOnTop(true);
            tvscheduleTitle = (TextView) findViewById(R.id.tvscheduleTitle);
            findViewById(R.id.menuBack).setOnClickListener(this);
            findViewById(R.id.btnScheduleSave).setOnClickListener(this);
            deviceUID = extras.getString("deviceUID");
            harmIndex = extras.getInt("harmIndex");
            editSettings = new JSONObject(extras.getString("editSettings"));
            if (!editSettings.has("type"))
            {
                Toast.makeText(this, R.string.evt_menu_struct_schedule_error, Toast.LENGTH_LONG).show();
                finish();
            }
            // Type 0, 1 and 2 choose the ECOTRONIC_VALUE, ONOFF and ECOVENT editors that the
            // summary fragment builds later.
            switch (editSettings.getInt("type"))
            {
                case 0:
                    harmType = EditRangeFragment.HarmTypes.ECOTRONIC_VALUE;
                    break;
                case 1:
                    harmType = EditRangeFragment.HarmTypes.ONOFF;
                    break;
                case 2:
                    harmType = EditRangeFragment.HarmTypes.ECOVENT;
                    break;
            }
            values = new JSONArray(extras.getString("values"));
            // This converter is the single store of range data. The drawer reads it and
            // getValueConverter hands it out, so edits made through it show on the next redraw.
            schedulesDataConverter = SchedulesValuesConverter.createConverter(editSettings, values);
            // currentModeIndex is still 0 here, so the plot starts on the first mode, matching the
            // first tab.
            plotDrawer = new SchedulePlotDrawer(this, schedulesDataConverter, surfaceView, currentModeIndex);
            if (editSettings.has("titles_trans"))
            {
                tvscheduleTitle.setText(editSettings.getString("titles_trans"));
            }
            // One tab is added per name in modes_trans, so tab positions equal mode indices.
            JSONArray modesNamesJson = editSettings.getJSONArray("modes_trans");
            modesNames = new String[modesNamesJson.length()];
            for (int i = 0; i < modesNamesJson.length(); i++)
            {
                modesNames[i] = modesNamesJson.getString(i);
            }
            tabLayout = (TabLayout) findViewById(R.id.tlModesTabs);
            prepareTabLayout();
            // Every mode is validated so that error flags exist for all modes before the list
            // fragment is created.
            schedulesDataConverter.validateAllRanges();
            // The list gets the range count, the mode names and the device and output ids. It goes
            // into R.id.listFragment, the same container the summary fragment later replaces.
            listFragment = SchedulesListFragment.newInstance(schedulesDataConverter.getRangesCount(), modesNames, deviceUID, harmIndex);
            getSupportFragmentManager().beginTransaction().add(R.id.listFragment, listFragment).commit();
            loadInfoOptions();
            if (suInfoPanel != null)
            {
                // suInfoPanel comes from the parent activity and may be absent, so the listener is
                // only attached when it exists.
                suInfoPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
                {
                    @Override
                    public void onPanelSlide(View view, float v)
                    {
                        if (!infoSliderExpanded)
                        {
                            if (surfaceView.getVisibility() == View.VISIBLE)
                            {
                                surfaceView.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (infoSliderExpanded)
                        {
                            if (surfaceView.getVisibility() == View.INVISIBLE)
                            {
                                surfaceView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
                    {
                        // Once the panel settles collapsed, the plot is shown regardless of the
                        // flag.
                        if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED))
                        {
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

        }
        catch (JSONException e)
        {
            // Malformed JSON in the extras closes the activity instead of showing a partial
            // editor.
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Tabs are added before the listener is set, so the first tab's automatic selection does not
     * fire it while listFragment is still null. On selection the listener moves the plot to that
     * mode, revalidates its ranges and refreshes the list adapter.
     */
    private void prepareTabLayout()
    {
        for (String name : modesNames)
        {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                currentModeIndex = tab.getPosition();
                plotDrawer.setFragmentPosition(currentModeIndex);
                plotDrawer.redraw();
                schedulesDataConverter.validateModeRanges(currentModeIndex);
                ((ArrayAdapter<?>) listFragment.getListAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    @Override
    public void setScreenUpdaterParams()
    {
        // The screen updater is stopped while this screen is open, and onDestroy starts it again.
        if (scUpService != null)
        {
            scUpService.stopUpdaterWork();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (scUpService != null)
        {
            scUpService.startScreenUpdaterWork();
        }
    }

    /**
     * Service responses are ignored on this screen.
     */
    @Override
    public void processServiceData(Context context, String mType, String mValue)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.menuBack:
                onBackPressed();
                break;
            case R.id.btnScheduleSave:
                try
                {
                    // The finally block closes the activity in every case. RESULT_OK is set only
                    // when building and starting the request threw nothing; otherwise the user
                    // sees a save error.
                    runLoader();
                    JSONArray values = schedulesDataConverter.prepareValuesToSend();


                    // The request is a form-style string; for example, harmIndex 2 gives harmid=2
                    // followed by the values JSON text.
                    ServiceMethod method = new ServiceMethod("/service/setETMobileSchedules", String.format("uid=%s&harmid=%s&values=%s", deviceUID, harmIndex, values.toString()));
                    Intent methodIntent = new Intent(this, EcosrvService.class);
                    methodIntent.putExtra("DEV_METHOD", method);
                    methodIntent.putExtra("AUTH_STRING", getAuthData());
                    // The host falls back to an empty string when no serveraddr preference is
                    // stored.
                    methodIntent.putExtra("HOST", preferences.getString("serveraddr", ""));
                    this.startService(methodIntent);
                    Intent result = new Intent();
                    // The caller receives the same values that were sent, keyed by the output
                    // index.
                    result.putExtra("harmIndex", harmIndex);
                    result.putExtra("harmValue", values.toString());
                    setResult(Activity.RESULT_OK, result);
                }
                catch (Exception e)
                {
                    Toast.makeText(this, getResources().getString(R.string.evt_menu_struct_schedule_save_error), Toast.LENGTH_LONG).show();
                }
                finally
                {
                    this.finish();
                }

        }
    }

    /**
     * Used both as the fragment tag and as the back-stack entry name.
     */
    public static final String SUMMARY_FRAGMENT_TAG = "SUMMARY";

    @Override
    public void onItemSelected(int position, int color)
    {
        // Tabs are disabled so the mode cannot change while a range of currentModeIndex is edited,
        // and onBackPressed enables them again. The summary replaces the list in the same
        // container and is pushed on the back stack, so back pops it and the list returns.
        scheduleSetupSummaryFragment = ScheduleSetupSummaryFragment.newInstance(harmType, position, currentModeIndex, color);
        Tools.enableTabs(tabLayout, false);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.listFragment, scheduleSetupSummaryFragment, SUMMARY_FRAGMENT_TAG).addToBackStack(SUMMARY_FRAGMENT_TAG).commit();
    }

    @Override
    public void onItemFocused(int position)
    {

    }

    /**
     * Set in onCreate from the settings type and passed to each summary fragment.
     */
    EditRangeFragment.HarmTypes harmType;

    @Override
    public void redraw()
    {
        plotDrawer.redraw();
    }

    @Override
    public SchedulesValuesConverter getValueConverter()
    {
        return schedulesDataConverter;
    }

    /**
     * Copies the current mode's ranges into each listed mode index and redraws. Nothing is sent
     * until the save button is pressed.
     */
    public void copyCurrentScheduleAndSave(List<Integer> schedulesToCopyTo)
    {
        schedulesDataConverter.copyForOtherModes(currentModeIndex, schedulesToCopyTo);
        plotDrawer.redraw();
    }

    @Override
    public void onBackPressed()
    {
        // The plot, validation and list are refreshed before the back stack pops, so edits made in
        // the summary fragment show when the list returns. With an empty back stack, super closes
        // the activity.
        plotDrawer.redraw();
        schedulesDataConverter.validateModeRanges(currentModeIndex);
        ((ArrayAdapter<?>) listFragment.getListAdapter()).notifyDataSetChanged();
        Tools.enableTabs(tabLayout, true);
        super.onBackPressed();
        tabLayout.setClickable(true);
    }

    @Override
    public void backToMenu()
    {
        onBackPressed();
    }

    @Override
    public boolean[] checkInvalidRanges()
    {
        // The flags belong to the mode on the visible tab.
        return schedulesDataConverter.getInvalidModeRanges(currentModeIndex);
    }
}
