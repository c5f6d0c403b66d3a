/*
 * Shows the menu sections of one device and opens a section, alarms or about screen from them. The
 * device comes from the "device_info" extra: its UID is at index 0 and its protocol at index 4.
 * onCreate sends six service requests for the menu structure, current values, editable parameters,
 * schedule state, schedule values and schedule edit settings. processServiceData parses each reply
 * into the shared fields and records version strings in deviceVersions. Versions carried by the
 * current-values reply are compared with deviceVersions to switch the structure, editable and
 * schedule requests on or off, so those lists are fetched again only when their version changes.
 * Data changed in a section screen comes back through onActivityResult and replaces the cached
 * fields and versions.
 */
package com.renterio.pl.econet.EconVentTronic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.pl.econet.AboutActivity;
import com.renterio.pl.econet.DeviceAlarmsActivity;
import com.renterio.pl.econet.EconetParentActivity;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Tools;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVT_DeviceMenu extends EconetParentActivity implements View.OnClickListener {

    private static class ViewHolder {
        ImageView ivSectionIcon;
        TextView  tvSectionTitle;
    }

    /**
     * Request code passed to startActivityForResult when a section screen is opened from
     * navigateParamsView.
     */
    private final int PARAMSVIEW_RESULT_CODE = 1;
    private ListView lvSectionsList;
    private MenuSectionAdapter sectionAdapter;

    /**
     * Stays null when the "device_info" extra is missing or not valid JSON; setScreenUpdaterParams
     * then registers nothing.
     */
    JSONArray deviceInfo = null;
    protected JSONArray sectionsData;
    protected JSONArray sectionsCurrParams;
    /**
     * Keys used are "menuSettingsVer", "menuEditableParamsVer", "menuSchedulesStatusVer" and
     * "menuSchedulesValuesVer". A key is present only once that data has been loaded, and its
     * value is the version it was loaded at.
     */
    protected HashMap<String, String> deviceVersions = new HashMap<>();
    protected EVT_SchedulesData schedulesData = new EVT_SchedulesData();
    /**
     * Replaced by a new map on each accepted editable-params reply, or by the map a section screen
     * returns.
     */
    protected HashMap<String, EVT_EditableParam> sectionsEditParams;
    ImageButton menuBack;
    String deviceUID, deviceProtocol, controllerId;
    /**
     * Login data saved just before the about screen opens; it stays null until then, so onResume
     * compares nothing before that.
     */
    String befPrefsAuthData;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a return from the about screen: a changed login shows a message, asks
        // the service to reset when it is bound, and closes this screen.
        if ((befPrefsAuthData != null) && !(befPrefsAuthData.equals(getUserLoginData())))
        {
            Toast.makeText(this, getString(R.string.changed_login), Toast.LENGTH_LONG).show();
            if (scUpService != null)
                scUpService.needReset = true;
            this.finish();
        }
    }

    @Override
    public void runLoader() {
        super.runLoader();
        // The back button stays unclickable while the loading overlay is visible; stopLoader makes
        // it clickable again.
        findViewById(R.id.rlLoadingBackground).setVisibility(View.VISIBLE);
        if (menuBack != null)
            menuBack.setClickable(false);
    }

    @Override
    protected void stopLoader() {
        super.stopLoader();
        findViewById(R.id.rlLoadingBackground).setVisibility(View.INVISIBLE);
        if (menuBack != null)
            menuBack.setClickable(true);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicemenu_evt);
        // The loader stays up until the first accepted structure reply creates the list adapter,
        // because updateSectionAdapter calls stopLoader.
        this.runLoader();
        loadInfoOptions();
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        lvSectionsList = (ListView) findViewById(R.id.lv_sections);
        findViewById(R.id.menuBack).setOnClickListener(this);

        // Reads the extras without a null check, so the screen expects to be started with extras.
        Bundle b = getIntent().getExtras();
        if (b.containsKey("device_info")) {
            String devInfo = getIntent().getExtras().getString("device_info");
            try {
                deviceInfo = new JSONArray(devInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (b.containsKey("controller_id")) {
            controllerId = b.getString("controller_id");
        }

        if (deviceInfo != null) {
            try {
                // A JSONException here is only logged, leaving deviceUID and deviceProtocol null.
                deviceUID = deviceInfo.get(0).toString();
                deviceProtocol = deviceInfo.get(4).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendServices();
    }

    private void sendServices() {
        // All six requests use the same "uid=...&lang=..." parameters; the replies arrive through
        // processServiceData.
        sendServiceMethod("/service/getETMobileMenuStructure", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
        sendServiceMethod("/service/getETMobileMenuCurrParams", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
        sendServiceMethod("/service/getETMobileMenuEditParams", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
        sendServiceMethod("/service/getETMobileSchedulesState", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
        sendServiceMethod("/service/getETMobileSchedulesValues", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
        sendServiceMethod("/service/getETMobileSchedulesEditSett", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
        // Passes the stored "serveraddr" preference, or an empty string when none is stored, to
        // the service when it is already bound.
        if (scUpService != null)
            scUpService.setPrefsHostName(preferences.getString("serveraddr", ""));
    }

    @Override
    protected void onDestroy() {
        // The service is null when the screen ends before it was bound.
        if (scUpService != null) {
            scUpService.setServiceActiveState("/service/getETMobileMenuStructure", false);
            scUpService.setServiceActiveState("/service/getETMobileMenuCurrParams", false);
            scUpService.setServiceActiveState("/service/getETMobileMenuEditParams", false);
            scUpService.setServiceActiveState("/service/getETMobileSchedulesState", false);
            scUpService.setServiceActiveState("/service/getETMobileSchedulesValues", false);
            scUpService.setServiceActiveState("/service/getETMobileSchedulesEditSett", false);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK with an empty intent to whichever screen opened this one.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void setScreenUpdaterParams() {
        // Only after device_info was parsed. Current values and schedule edit settings are always
        // switched on here. The structure and editable requests are switched on only while their
        // version is not yet stored. The two schedule requests are not switched here; the
        // current-values branch of processServiceData switches them.
        if (deviceInfo != null) {
            scUpService.setServiceMethodParams("/service/getETMobileMenuStructure", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
            scUpService.setServiceMethodParams("/service/getETMobileMenuCurrParams", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
            scUpService.setServiceMethodParams("/service/getETMobileMenuEditParams", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
            scUpService.setServiceMethodParams("/service/getETMobileSchedulesEditSett", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
            scUpService.setServiceMethodParams("/service/getETMobileSchedulesState", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
            scUpService.setServiceMethodParams("/service/getETMobileSchedulesValues", String.format("uid=%s&lang=%s", deviceUID, Tools.getLanguageCode()));
            scUpService.setServiceActiveState("/service/getETMobileMenuCurrParams", true);
            scUpService.setServiceActiveState("/service/getETMobileMenuEditParams", !deviceVersions.containsKey("menuEditableParamsVer"));
            scUpService.setServiceActiveState("/service/getETMobileMenuStructure", !deviceVersions.containsKey("menuSettingsVer"));
            scUpService.setServiceActiveState("/service/getETMobileSchedulesEditSett", true);
            scUpService.updateResume();
        }
    }

    /**
     * Dispatches on serviceName. A reply that is not valid JSON, or a field that fails to read, is
     * logged and ignored, but fields already assigned earlier in the same branch keep their new
     * values.
     */
    @Override
    public void processServiceData(Context context, String serviceName, String result) {
        JSONObject receivedData;
        try {
            receivedData = new JSONObject(result);
            if (serviceName.equals("/service/getETMobileMenuStructure"))
            {
                // A structure reply is taken only when it has "data" and its "menuSettingsVer" is
                // present and not -1; otherwise the cached sections stay as they are.
                if (receivedData.has("menuSettingsVer") && (receivedData.getInt("menuSettingsVer") != -1) && receivedData.has("data"))
                {
                    sectionsData = receivedData.getJSONArray("data");
                    updateSectionAdapter();
                    // The version is stored as a string, so an int 7 becomes "7", and the
                    // current-values branch compares it with getString of the same field.
                    deviceVersions.put("menuSettingsVer", receivedData.getString("menuSettingsVer"));
                }
            }
            else if (serviceName.equals("/service/getETMobileMenuCurrParams"))
            {
                // A reply without "curr" keeps the previous current values.
                if (receivedData.has("curr"))
                    sectionsCurrParams = receivedData.getJSONArray("curr");
                if (receivedData.has("menuSettingsVer"))
                {
                    // Same stored version turns the structure request off; a different or missing
                    // stored one turns it on. With "5" stored and "6" received, the request is
                    // switched on; the next structure reply stores "6", and the next
                    // current-values reply carrying "6" switches it off again.
                    if (deviceVersions.containsKey("menuSettingsVer") && deviceVersions.get("menuSettingsVer").equals(receivedData.getString("menuSettingsVer")))
                        scUpService.setServiceActiveState("/service/getETMobileMenuStructure", false);
                    else
                        scUpService.setServiceActiveState("/service/getETMobileMenuStructure", true);
                }
                if (receivedData.has("menuEditableParamsVer"))
                {
                    // Same rule for editable parameters; the stored key is
                    // "menuEditableParamsVer", which the editable-params branch fills from the
                    // reply's "editableParamsVer".
                    if (deviceVersions.containsKey("menuEditableParamsVer") && deviceVersions.get("menuEditableParamsVer").equals(receivedData.getString("menuEditableParamsVer")))
                        scUpService.setServiceActiveState("/service/getETMobileMenuEditParams", false);
                    else
                        scUpService.setServiceActiveState("/service/getETMobileMenuEditParams", true);
                }

                if (receivedData.has("menuSchedulesStatusVer"))
                {
                    // Same rule for schedule state, whose stored version comes from the "ver"
                    // field of the schedules-state reply.
                    if (deviceVersions.containsKey("menuSchedulesStatusVer") && deviceVersions.get("menuSchedulesStatusVer").equals(receivedData.getString("menuSchedulesStatusVer")))
                        scUpService.setServiceActiveState("/service/getETMobileSchedulesState", false);
                    else
                        scUpService.setServiceActiveState("/service/getETMobileSchedulesState", true);
                }

                if (receivedData.has("menuSchedulesValuesVer"))
                {
                    // Same rule for schedule values, whose stored version comes from the "ver"
                    // field of the schedules-values reply.
                    if (deviceVersions.containsKey("menuSchedulesValuesVer") && deviceVersions.get("menuSchedulesValuesVer").equals(receivedData.getString("menuSchedulesValuesVer")))
                        scUpService.setServiceActiveState("/service/getETMobileSchedulesValues", false);
                    else
                        scUpService.setServiceActiveState("/service/getETMobileSchedulesValues", true);
                }
            }
            else if (serviceName.equals("/service/getETMobileMenuEditParams"))
            {
                // Accepted only when "data" is present and "editableParamsVer" is present and not
                // -1.
                if (receivedData.has("editableParamsVer") && (receivedData.getInt("editableParamsVer") != -1) && receivedData.has("data"))
                {
                    // A fresh map, so keys missing from the new reply no longer appear in
                    // sectionsEditParams.
                    sectionsEditParams = new HashMap<>();
                    JSONObject editParamsData = receivedData.getJSONObject("data");
                    Iterator<String> keysIterator = editParamsData.keys();
                    while (keysIterator.hasNext())
                    {
                        String key = keysIterator.next();
                        // parse throws when an entry has no "value", so such an entry is skipped
                        // here rather than aborting the whole loop.
                        EVT_EditableParam editableParam = editParamsData.getJSONObject(key).has("value") ? EVT_EditableParam.parse(editParamsData.getJSONObject(key)) : null;
                        if (editableParam != null)
                        {
                            sectionsEditParams.put(key, editableParam);
                        }
                    }
                    // Stored under the "menuEditableParamsVer" key so the current-values branch
                    // can compare it.
                    deviceVersions.put("menuEditableParamsVer", receivedData.getString("editableParamsVer"));
                }
            }
            else if (serviceName.equals("/service/getETMobileSchedulesEditSett"))
            {
                // Once the settings parse, this request is switched off, so they are fetched only
                // once until setScreenUpdaterParams switches the request on again.
                if (receivedData.has("settings"))
                {
                    JSONObject schedulesEditSettings = receivedData.getJSONObject("settings");
                    schedulesData.parseSchedulesEditSettings(schedulesEditSettings);
                    if (scUpService != null)
                        scUpService.setServiceActiveState("/service/getETMobileSchedulesEditSett", false);
                }
            }
            else if (serviceName.equals("/service/getETMobileSchedulesValues"))
            {
                // Values and their version are stored together, and only when both "ver" and
                // "values" are present.
                if (receivedData.has("ver") && receivedData.has("values"))
                {
                    String ver = receivedData.getString("ver");
                    JSONObject schedulesValues = receivedData.getJSONObject("values");
                    schedulesData.parseSchedulesValues(schedulesValues);
                    deviceVersions.put("menuSchedulesValuesVer", ver);
                }
            }
            else if (serviceName.equals("/service/getETMobileSchedulesState"))
            {
                // All three of "active", "enable" and "ver" must be present, or the whole reply is
                // ignored.
                if (receivedData.has("active") && receivedData.has("enable") && receivedData.has("ver"))
                {
                    JSONObject schedulesActives = receivedData.getJSONObject("active");
                    JSONObject schedulesEnables = receivedData.getJSONObject("enable");
                    String ver = receivedData.getString("ver");
                    schedulesData.parseSchedulesState(schedulesActives, schedulesEnables);
                    deviceVersions.put("menuSchedulesStatusVer", ver);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter, sets the click handler and stops the loader. Later calls
     * only pass the new sections array and refresh the list.
     */
    private void updateSectionAdapter() {
        if (sectionAdapter == null)
        {
            // The alarms row exists only for protocols other than "gm3", which must match the
            // item layout used in navigateParamsView.
            sectionAdapter = new MenuSectionAdapter(EVT_DeviceMenu.this, R.layout.item_menu, !deviceProtocol.equals("gm3"));
            lvSectionsList.setAdapter(sectionAdapter);
            lvSectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                    navigateParamsView(position);
                }
            });
            stopLoader();
        }
        sectionAdapter.updateSectionsArray(sectionsData);
        sectionAdapter.notifyDataSetChanged();
    }

    private void navigateParamsView(int position) {
        try {
            // List layout: positions below the section count are sections, then one alarms row
            // (not for "gm3"), then the about row. With 3 sections and no "gm3", position 3 is
            // alarms and 4 is about.
            if (position < sectionsData.length())
            {
                // Sections are index-aligned with sectionsData, so the tapped position selects the
                // section object directly.
                JSONObject section = sectionsData.getJSONObject(position);
                Intent sectionIntent = new Intent(this, EVT_MenuParams.class);
                sectionIntent.putExtra("deviceUID", deviceUID);
                sectionIntent.putExtra("sectionData", section.toString());
                sectionIntent.putExtra("sectionIndex", position);
                // The whole version map and schedules object go with the intent, so the section
                // screen can compare versions and return updated data.
                sectionIntent.putExtra("deviceVersions", deviceVersions);
                sectionIntent.putExtra("schedulesData", schedulesData);
                // Current values are index-aligned with sectionsData. The row is left out when the
                // values are not loaded yet or hold fewer rows than the tapped position needs.
                if ((sectionsCurrParams != null) && (position < sectionsCurrParams.length())  && position >= 0 )
                    sectionIntent.putExtra("currentValues", sectionsCurrParams.getJSONArray(position).toString());
                if (sectionsEditParams != null)
                {
                    // The whole editable map is passed, not just the entries for this section, and
                    // nothing is passed before the first accepted editable reply.
                    sectionIntent.putExtra("editableValues", sectionsEditParams);
                }
                startActivityForResult(sectionIntent, PARAMSVIEW_RESULT_CODE);
            }
            else if (position == sectionsData.length() && !deviceProtocol.equals("gm3"))
            {
                Intent alarmsIntent = new Intent(this, DeviceAlarmsActivity.class);
                Bundle arguments = new Bundle();
                arguments.putString("deviceUID", deviceUID);
                alarmsIntent.putExtras(arguments);
                startActivity(alarmsIntent);
            }
            else
            {
                // The login is saved before leaving so onResume can detect a change made on the
                // about screen.
                befPrefsAuthData = getUserLoginData();
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are read. "wholeCurr" replaces the current values.
        // "resultVersions" lists which other parts the section screen reloaded.
        if (resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            if (bundle == null) return;
            if (bundle.containsKey("wholeCurr"))
            {
                try {
                    sectionsCurrParams = new JSONArray(bundle.getString("wholeCurr"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey("resultVersions"))
            {
                HashMap<String, String> resultVersions = (HashMap<String, String>)bundle.get("resultVersions");
                // Schedules are replaced only when both schedule versions are returned, together
                // with the "wholeSchedules" object.
                if (resultVersions.containsKey("menuSchedulesValuesVer") && resultVersions.containsKey("menuSchedulesStatusVer"))
                {
                    schedulesData = (EVT_SchedulesData)bundle.get("wholeSchedules");
                    deviceVersions.put("menuSchedulesValuesVer", resultVersions.get("menuSchedulesValuesVer"));
                    deviceVersions.put("menuSchedulesStatusVer", resultVersions.get("menuSchedulesStatusVer"));
                }
                if (resultVersions.containsKey("menuSettingsVer"))
                {
                    try {
                        // A returned structure replaces the sections and rebuilds the list. When
                        // it fails to parse, the version is not stored, so the request is switched
                        // on again by the next version check.
                        sectionsData = new JSONArray(bundle.getString("wholeStructure"));
                        deviceVersions.put("menuSettingsVer", resultVersions.get("menuSettingsVer"));
                        updateSectionAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (resultVersions.containsKey("menuEditableParamsVer"))
                {
                    // The returned editable map replaces the cached one along with its version.
                    sectionsEditParams = (HashMap<String, EVT_EditableParam>)bundle.get("wholeEditable");
                    deviceVersions.put("menuEditableParamsVer", resultVersions.get("menuEditableParamsVer"));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; it goes through onBackPressed, so the RESULT_OK reply
        // is set here too.
        switch (view.getId())
        {
            case R.id.menuBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
