/*
 * Runs the editor for one device schedule. onCreate reads the device UID, schedule index, edit
 * settings and values from the intent extras, wraps them in a ScheduleValuesConverter, builds one
 * tab per mode name and places a VentScheduleFragment list below the tabs. The activity owns the
 * converter and the selected tab index, and the fragment reads both through getValueConverter and
 * getCurrentModeIndex. Each tab switch pushes a refresh into the fragment. Save turns the
 * converter's data into JSON, starts EcosrvService with it and closes the screen.
 * setScreenUpdaterParams stops the screen updater and onDestroy restarts it.
 */
package com.renterio.pl.econet.Schedules.ThirdTry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.pl.econet.EconVentTronic.EVT_CopySchedules;
import com.renterio.pl.econet.EconetParentActivity;
import com.renterio.pl.econet.EcosrvService;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.ValueConverters.ScheduleValuesConverter;
import com.renterio.pl.econet.ServiceMethod;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVT_Schedule3Activity extends EconetParentActivity implements View.OnClickListener{

    private TextView tvscheduleTitle;

    private TabLayout tabLayout;

    /**
     * Declared as the base type but created as VentScheduleFragment, so tab switches and panel
     * slides reach the subclass overrides through this reference.
     */
    private ScheduleFragment3 dataFragment;

    private ImageButton btnCopyDays;
    private ImageButton btnSave;


    private JSONArray values;
    private JSONObject editSettings;
    /**
     * Index of the schedule being edited. It is sent as harmid on save and handed back to the
     * caller in the result intent.
     */
    private int harmIndex;
    private String deviceUID;
    private String[] modesNames;
    private ScheduleValuesConverter schedulesDataConverter;
    /**
     * Position of the selected tab, 0 until a tab is picked. The fragment reads it to choose which
     * mode's ranges to show, and copying uses it as the source mode.
     */
    private int currentModeIndex;
    boolean infoSliderExpanded = false;

    public int getCurrentModeIndex() {
        return currentModeIndex;
    }

    @Override
    public void setScreenUpdaterParams() {
        if(scUpService != null)
            scUpService.stopUpdaterWork();
    }

    @Override
    public void processServiceData(Context context, String action, String msg) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_evt_schedule_3);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args;
        // All four extras are required. If any is missing, the screen shows an error toast and
        // closes before any view or converter is set up, instead of running with null state.
        if((args = intent.getExtras()) == null || !args.containsKey("harmIndex") ||
                !args.containsKey("editSettings") || !args.containsKey("values")
                || !args.containsKey("deviceUID")) {
            Toast.makeText(this, R.string.evt_menu_struct_schedule_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            tvscheduleTitle = (TextView) findViewById(R.id.tvscheduleTitle);
            findViewById(R.id.menuBack).setOnClickListener(this);
            deviceUID = args.getString("deviceUID");
            harmIndex = args.getInt("harmIndex");
            // Both extras arrive as JSON text. Malformed text throws JSONException, and the catch
            // below then closes the screen.
            editSettings = new JSONObject(args.getString("editSettings"));
            values = new JSONArray(args.getString("values"));

            schedulesDataConverter = ScheduleValuesConverter.createConverter(editSettings, values);

            if (editSettings.has("titles_trans")) {
                tvscheduleTitle.setText(editSettings.getString("titles_trans"));
            }

            // modes_trans must exist, or getJSONArray throws into the same finish path. Its order
            // fixes tab positions, so tab n stands for mode index n.
            final JSONArray modes = editSettings.getJSONArray("modes_trans");
            //Pobierz nazwy dostępnych trybów do przekazania fraginentom
            modesNames = new String[modes.length()];

            // Pobranie modów z ustawień do przekazanego na początku encji
            for(int n=0; n<modes.length(); ++n) {
                modesNames[n] = modes.getString(n);
            }

            tabLayout = (TabLayout) findViewById(R.id.tlModesTabs);
            prepareTabLayout();
            // Replaced, so a list restored after re-creation is dropped, not stacked under this one.
            dataFragment = VentScheduleFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, dataFragment).commit();

            btnCopyDays = (ImageButton)findViewById(R.id.btnScheduleCopy);
            btnCopyDays.setOnClickListener(this);

            btnSave = (ImageButton)findViewById(R.id.btnScheduleSave);
            btnSave.setOnClickListener(this);
            loadInfoOptions();

            // The slide listener is attached only when the inherited info panel exists.
            if(suInfoPanel != null)
                suInfoPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                   // Any slide movement shows or hides the plot using infoSliderExpanded. No code
                   // shown here ever changes that flag, so it stays false.
                   dataFragment.showSchedule(infoSliderExpanded);
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // Nic nie rób
                }
            });

        } catch( JSONException ex ) {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * Tabs are added before the listener is registered. The automatic selection of the first tab
     * therefore never reaches onTabSelected while dataFragment is still null.
     */
    private void prepareTabLayout()
    {
        // Tu do TabLayout wrzucane są kolejne nazwy modów (karty)
        for(String name : modesNames)
            tabLayout.addTab(tabLayout.newTab().setText(name));

        // Tab layouty dają listenery jak zaczaić zmianę akt. karty
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The index must be stored before the notify call, because the fragment pulls it
                // back through getCurrentModeIndex rather than receiving it.
                currentModeIndex = tab.getPosition(); // getPosition() zwraca aktualna pozycję (index) tabu
                dataFragment.notifyDataSetChanged(); // Ta metoda powoduje tylko wywołanie metody o tej samej nazwie w fragmencie
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restarts the updater that setScreenUpdaterParams stopped for this screen.
        if(scUpService != null)
            scUpService.startScreenUpdaterWork();


    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnScheduleCopy:
                // The dialog receives this activity and the mode names. copyCurrentScheduleAndSave
                // below is the activity method that applies a copy.
                final EVT_CopySchedules copyDialog = new EVT_CopySchedules(this, "Tytuł", modesNames);
                copyDialog.show();
                break;

            case R.id.btnScheduleSave:
                try {
                    // Any exception while building the values or starting the service shows the
                    // save-error toast, and finally closes the screen in every case. RESULT_OK
                    // with harmIndex is set only when every earlier step succeeds, so a failed
                    // save leaves the default cancelled result.
                    runLoader();
                    JSONArray datanew = schedulesDataConverter.prepareValuesToSend();
                    // The request body is a form-style string holding the device UID, the schedule
                    // index and the JSON array text, e.g. uid=A1&harmid=2&values=[...].
                    ServiceMethod iCall = new ServiceMethod(
                            "/service/setETMobileSchedules",
                            String.format("uid=%s&harmid=%s&values=%s",deviceUID,harmIndex,datanew.toString()));
                    Intent iStartService = new Intent(this, EcosrvService.class);
                    iStartService.putExtra("DEV_METHOD", iCall);
                    iStartService.putExtra("AUTH_STRING", getAuthData());
                    // The server host comes from preferences and defaults to an empty string.
                    iStartService.putExtra("HOST", preferences.getString("serveraddr", ""));
                    startService(iStartService);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("harmIndex",harmIndex);
                    // The result is set as soon as the service is started, without waiting for any
                    // reply.
                    setResult(RESULT_OK,returnIntent);
                } catch( Exception e ) {
                    Toast.makeText(this, getResources().getString(R.string.evt_menu_struct_schedule_save_error), Toast.LENGTH_LONG).show();
                } finally {
                    finish();
                }
                break;


            case R.id.menuBack:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    public ScheduleValuesConverter getValueConverter(){return schedulesDataConverter;}

    /**
     * Copies the selected mode's values onto the listed days inside the converter only. No service
     * call is made here.
     */
    public void copyCurrentScheduleAndSave(ArrayList<Integer> daysForCopy) {
        schedulesDataConverter.copyValuesForOtherDays(currentModeIndex, daysForCopy);

    }

}
