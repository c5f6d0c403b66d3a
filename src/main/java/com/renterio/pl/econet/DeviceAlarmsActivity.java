/*
 * Shows a device's alarm list built from two service responses: the alarm entries and a map from
 * alarm codes to names. onCreate reads deviceUID and deviceID from the intent extras and starts
 * the loader. setScreenUpdaterParams registers both endpoints on the shared scUpService with the
 * uid and language code. processServiceData stores each payload in its field and calls
 * updateAdapter, which fills the list only once both fields are set, whichever arrives first. A
 * versions response switches the two alarm services on or off depending on whether
 * settingsParamsVer changed.
 */
package com.renterio.pl.econet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlarmsActivity extends EconetParentActivity implements View.OnClickListener {

    ListView lvDeviceAlarms;
    ImageButton menuBack;

    // up-service method params
    String deviceUID;
    /**
     * Defaults to an empty string so the ecoTRONIC check in updateAdapter still works when the
     * extra is absent.
     */
    String deviceID = "";
    /**
     * Holds the settingsParamsVer from the latest versions response; updateAdapter copies it into
     * deviceVersions only after it has drawn a list.
     */
    String tmpSettingVersion = "";

    private JSONArray alarmsList = null;
    private HashMap<Integer, String> alarmsNames;

    // UI initialization
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);

        loadInfoOptions();

        lvDeviceAlarms = (ListView) findViewById(R.id.lvDeviceAlarms);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("deviceUID")) {
            deviceUID = extras.getString("deviceUID");
        }
        if (extras != null && extras.containsKey("deviceID")) {
            deviceID = extras.getString("deviceID");
        }
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        menuBack.setOnClickListener(this);

        runLoader();
    }

    // set params of the update service methods
    public void setScreenUpdaterParams() {
        // Without a deviceUID no service is registered or resumed here.
        if (deviceUID != null) {

            scUpService.setServiceMethodParams("/service/mobileRmAlarmsNames",
                    String.format("uid=%s", deviceUID) +
                            String.format("&lang_code=%s", Tools.getLanguageCode()));
            scUpService.setServiceMethodParams("/service/getMobileDeviceAlarms",
                    String.format("uid=%s", deviceUID) +
                            String.format("&lang_code=%s", Tools.getLanguageCode()));
            scUpService.setServicesActiveState(ServicesGlobals.ALARMS_SERVICES);
            scUpService.updateResume();
        }
    }

    public void processServiceData(Context context, String action, String data) {
            try {
                if (action.equals("/service/getMobileDeviceAlarms")) {

                    // Malformed data throws JSONException, which is caught below, so the previous
                    // alarmsList stays.
                    JSONArray jAlarms = new JSONArray(data);
                    if (jAlarms != null) {
                        alarmsList = jAlarms;
                        // The loader stops only after the names have also arrived.
                        if (updateAdapter()) {
                            stopLoader();
                        }
                    }
                } else if (action.equals("/service/getMobileDeviceVersions")) {

                    JSONObject jParamVer = new JSONObject(data);
                    if (jParamVer != null && jParamVer.has("settingsParamsVer")) {
                        tmpSettingVersion = jParamVer.getString("settingsParamsVer");

                        // Before any list has been drawn there is no stored version, so the active
                        // states are left alone. For example, stored "5" and incoming "5" pause
                        // both alarm services, while incoming "6" switches them back on.
                        if (deviceVersions.containsKey("settingsParamsVer")) {
                            if (deviceVersions.get("settingsParamsVer").equals(jParamVer.getString("settingsParamsVer"))) {
                                scUpService.setServiceActiveState("/service/getMobileDeviceAlarms", false);
                                scUpService.setServiceActiveState("/service/mobileRmAlarmsNames", false);
                            } else {
                                scUpService.setServiceActiveState("/service/getMobileDeviceAlarms", true);
                                scUpService.setServiceActiveState("/service/mobileRmAlarmsNames", true);
                            }
                        }
                    }
                } else if (action.equals("/service/mobileRmAlarmsNames")) {
                    // An empty, null or malformed names payload is ignored, so any earlier
                    // alarmsNames map stays in use.
                    if (data != null && !data.equals("")) {
                        HashMap<Integer, String> names = new HashMap<Integer, String>();
                        JSONObject jAlarmsNames = new JSONObject(data);
                        // A missing or null "data" still installs an empty map, which
                        // updateAdapter accepts as names being present.
                        if (!jAlarmsNames.isNull("data")) {
                            JSONObject namesData = jAlarmsNames.getJSONObject("data");

                            Iterator<String> iter = namesData.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // A key that is not numeric raises NumberFormatException, which
                                // the JSONException handler does not catch.
                                names.put(Integer.valueOf(key), namesData.getString(key));
                            }
                        }
                        alarmsNames = names;
                        if (updateAdapter()) {
                            stopLoader();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns true only when both alarms and names are present. Each alarm entry is passed on as
     * its string form, so an object entry becomes its JSON text.
     */
    private boolean updateAdapter() throws JSONException {
        if (alarmsList != null && alarmsNames != null) {
            String[] alarms = new String[alarmsList.length()];
            for (int i = 0; i < alarmsList.length(); i++) {
                alarms[i] = alarmsList.get(i).toString();
            }

            AlarmsArrayAdapter adapter = (AlarmsArrayAdapter) lvDeviceAlarms.getAdapter();
            // The adapter is updated in place only when the count is unchanged. On the first call,
            // or when 3 shown alarms become 4, a new adapter replaces it.
            if (adapter != null && alarms.length == adapter.getCount()) {
                adapter.setAlarms(alarms, alarmsNames);
                adapter.notifyDataSetChanged();
            } else {
                AlarmsArrayAdapter arrAdapter =
                        new AlarmsArrayAdapter(this, alarms, alarmsNames, !deviceID.contains("ecoTRONIC"));
                lvDeviceAlarms.setAdapter(arrAdapter);
            }

            // Records the version only after a list has been drawn, so the versions check compares
            // against what the screen shows.
            deviceVersions.put("settingsParamsVer", tmpSettingVersion);
            return true;
        }

        return false;
    }

    // on screen back from other activity
    protected void onResume() {
        super.onResume();
    }

    // buttons click mapping
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                onBackPressed();
                break;
        }
    }

    public void onBackPressed() {
        if (scUpService != null) {
            // Only the alarms service is paused; the names service keeps its current state.
            scUpService.setServiceActiveState("/service/getMobileDeviceAlarms", false);
        }

        super.onBackPressed();
    }
}
