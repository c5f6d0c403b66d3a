/*
 * Drives a device screen that polls three services and turns their JSON into pages of a view
 * pager. The sys-params response supplies the screen structure, which is copied into a list of
 * EVT_DeviceScreenData together with a map from screen key to index. Current and editable params
 * responses are then written into those objects by screen key. Data responses can arrive before
 * any structure exists, so each is cached and replayed right after a rebuild. Version strings in
 * the current-data response decide whether the structure and editable services keep polling.
 * onPause discards the screen list, so onResume starts a fresh rebuild.
 */
package com.renterio.pl.econet.EconVentTronic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renterio.pl.econet.DeviceActivity;
import com.renterio.pl.econet.EconVentTronic.EVT_Fragments.EVT_BaseFragment;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.ServicesGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used as activity for EconVentTronic Econet controller. Class delivers implementation
 * for Econet data visualisation and controll.
 *
 */
public class EVT_DeviceActivity extends DeviceActivity {
    static final String CURRENT_PARAM_KEY = "PARAM_";
    static final int MAX_TRIES_COUNT = 2;

    /**
     * Index i holds the screen built from entry i of the structure array, and it is also the pager
     * position of that screen.
     */
    private ArrayList<EVT_DeviceScreenData> evtScreensData; // indexed by screen number
    private HashMap<String, Integer> screensMapping = new HashMap<>(); //{screenKey : index in evtScreensData}
    /**
     * The last current-params response, stored even when no screens exist yet so it can be applied
     * once the structure is built.
     */
    private JSONObject cachedCurrentData;
    private JSONObject cachedEditData;
    private int triesNumber = 0;
    /**
     * While true, the next sys-params response rebuilds the screens. It is set on resume and
     * whenever settingsParamsVer differs, and cleared after a rebuild or when that version
     * matches.
     */
    private boolean reloadStructure = true;

    @Override
    public void setScreenUpdaterParams() {
        try {
            // Without device info no services are configured or resumed.
            if (this.deviceInfo != null) {
                super.setUpdateServiceCredentials();

                // set current demanded services;
                String lang = Locale.getDefault().getLanguage();

                // All three endpoints get the same query, built from the first deviceInfo entry
                // and the device's language code, e.g. "uid=<first entry>&lang=en".
                scUpService.setServiceMethodParams("/service/getMobileDeviceParams", String.format("uid=%s&lang=%s", deviceInfo.get(0).toString(), lang));
                scUpService.setServiceMethodParams("/service/getMobileDeviceSysParams", String.format("uid=%s&lang=%s", deviceInfo.get(0).toString(), lang));
                scUpService.setServiceMethodParams("/service/getMobileDeviceEditableParams", String.format("uid=%s&lang=%s", deviceInfo.get(0).toString(), lang));
                scUpService.setServicesActiveState(ServicesGlobals.DEVICE_SERVICES);
                scUpService.setActiveDevice(deviceUID);
                scUpService.updateResume();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadStructure = true;
        runLoader();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processServiceData(Context context, String serviceAddr, String responseRawData) {
        JSONObject resultsData;
        // A response missing its address or body is ignored.
        if (responseRawData == null || serviceAddr == null) {
            return;
        }
        try {
            resultsData = new JSONObject(responseRawData);

            if (serviceAddr.equals("/service/getMobileDeviceSysParams")) {
                super.onDevSysParamServiceResponse(resultsData);
                // If the base class's handling of this response leaves paramsStructures null,
                // polling stops and the no-configuration message is shown.
                if (paramsStructures == null) {
                    onNoConfigurationsFound();
                }
                // When a structure exists but no reload is pending, the response is dropped, so
                // existing screens and fragments are left as they are.
                if (paramsStructures == null || !reloadStructure) {// end when no structure
                    return;
                } else if (reloadStructure) {
                    if (evtScreensData == null) {
                        this.evtScreensData = new ArrayList<>();
                    }
                    // rewrite received structure to ScreenData classes
                    screensMapping.clear();
                    // Entry i of the structure fills screen i. An object already at that index is
                    // refilled rather than replaced, and extra objects are trimmed later in
                    // processEditData.
                    for (int i = 0; i < paramsStructures.length(); i++) {
                        JSONObject screenJSON = paramsStructures.getJSONObject(i);
                        // A missing key, title, icon, tiles, rowCount or colCount throws
                        // JSONException, which ends this handler before reloadStructure is
                        // cleared, so the next sys-params response tries again.
                        String screenKey = screenJSON.getString("key");
                        String screenTitle = screenJSON.getString("title");
                        String screenIcon = screenJSON.getString("icon");
                        JSONObject tiles = screenJSON.getJSONObject("tiles");
                        int rowCount = screenJSON.getInt("rowCount");
                        int colCount = screenJSON.getInt("colCount");

                        // get existing data object or create new one
                        EVT_DeviceScreenData newScreenData;
                        if (this.evtScreensData.size() > i) {
                            newScreenData = this.evtScreensData.get(i);
                        } else {
                            newScreenData = new EVT_DeviceScreenData(deviceUID);
                            this.evtScreensData.add(newScreenData);
                        }

                        // fil in object with data
                        newScreenData.setColCount(colCount);
                        newScreenData.setRowCount(rowCount);

                        newScreenData.setScreenIconName(screenIcon);
                        newScreenData.setTitle(screenTitle);
                        newScreenData.setScreenKey(screenKey);
                        newScreenData.setTilesStructure(tiles);

                        screensMapping.put(screenKey, i);
                    }
                    // Force processing current and edit data
                    if (cachedCurrentData != null) {
                        processCurrentData(this.cachedCurrentData);
                    }
                    if (cachedEditData != null) {
                        processEditData(this.cachedEditData);
                    }
                    // Rebuilds the pager because the number or order of screens may have changed,
                    // then stops rebuilding until a version change or a resume sets the flag
                    // again.
                    updateScreenPager(true);
                    reloadStructure = false;
                }
            } else if (serviceAddr.equals("/service/getMobileDeviceParams")) {
                // Cached before the null check so the values are replayed after the next structure
                // rebuild.
                cachedCurrentData = resultsData;
                if (evtScreensData == null) {
                    return;
                }
                processCurrentData(resultsData);
                updateScreenPager(false);
                // The loader is stopped only once current values have been applied to existing
                // screens.
                stopLoader();
            } else if (serviceAddr.equals("/service/getMobileDeviceEditableParams")) {
                // Cached before the null check so the values are replayed after the next structure
                // rebuild.
                cachedEditData = resultsData;
                if (this.evtScreensData == null) {
                    return;
                }
                processEditData(resultsData);
                updateScreenPager(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops all three services, shows the no-configuration text in place of version info, and
     * disables the menu button.
     */
    protected void onNoConfigurationsFound() {
        stopLoader();
        scUpService.setServiceActiveState("/service/getMobileDeviceParams", false);
        scUpService.setServiceActiveState("/service/getMobileDeviceSysParams", false);
        scUpService.setServiceActiveState("/service/getMobileDeviceEditableParams", false);
        deviceVerInfo.setText(getString(R.string.no_configuration_file_found));
        deviceVerInfo.setVisibility(View.VISIBLE);
        menuButton.setEnabled(false);
    }

    @Override
    public void updateScreenPager(boolean isNeedRebuild) {
        int currentItem;
        if (this.evtScreensData == null) {
            return;
        }
        // A rebuild creates a new adapter and keeps the current page where possible; e.g. being on
        // page 4 when only 3 pages remain moves to page 2, the last one.
        if (isNeedRebuild || this.econetAdapter == null) {
            currentItem = screensPager.getCurrentItem();
            // Adapter initialize
            this.econetAdapter = new EVT_PagerAdapter(getSupportFragmentManager());
            // Clearing the reference map makes getItem create fresh fragments from the current
            // screen list.
            econetAdapter.clearReferenceMap();
            screensPager.setAdapter(this.econetAdapter);

            screensTabs.setupWithViewPager(screensPager);
            if (currentItem < this.econetAdapter.getCount()) {
                screensPager.setCurrentItem(currentItem);
            } else {
                screensPager.setCurrentItem(this.econetAdapter.getCount() - 1);
            }
        } else {
            // Without a rebuild the fragments already created are refreshed in place; positions
            // with no cached fragment are skipped.
            for (int screenIndex = 0; screenIndex < this.evtScreensData.size(); screenIndex++) {
                EVT_BaseFragment baseFragment = (EVT_BaseFragment) this.econetAdapter.getFragment(screenIndex);
                if (baseFragment != null) {
                    baseFragment.updateView();
                }
            }
            // This makes the pager call getItemPosition for each fragment it holds.
            this.econetAdapter.notifyDataSetChanged();
        }
    }

    private void processCurrentData(JSONObject resultsData) throws JSONException {
        if (resultsData == null || resultsData.get("uid") == null || resultsData.get("curr") == null
                || evtScreensData == null) {
            return;
        }
        // The "curr" value is parsed again from its string form, and its keys are screen keys.
        JSONObject currentParamsJSON = new JSONObject(resultsData.getString("curr"));
        if (evtScreensData != null && screensMapping != null && screensMapping.size() > 0) {
            for (Iterator<String> i = currentParamsJSON.keys(); i.hasNext(); ) {// over screens
                String screenKey = i.next();
                // prepare current params holders
                if (screensMapping.containsKey(screenKey)) {
                    int screenIndex = screensMapping.get(screenKey);
                    EVT_DeviceScreenData screenData = evtScreensData.get(screenIndex);
                    JSONObject screenParamsJSON = currentParamsJSON.getJSONObject(screenKey);
                    String paramKey;
                    // Old current params are cleared first, so a param missing from this response
                    // disappears from the screen.
                    screenData.removeCurrParams();
                    // process current param values for tile
                    for (Iterator<String> j = screenParamsJSON.keys(); j.hasNext(); ) { // over params
                        paramKey = j.next();
                        JSONObject paramValueJSON = screenParamsJSON.getJSONObject(paramKey);
                        String paramLabel = paramValueJSON.getString("label");
                        String paramValue = paramValueJSON.getString("value");
                        // Unit and icon are optional and become null when absent; EVT_CurrentParam
                        // turns a null unit into "".
                        String paramUnit = (paramValueJSON.has("unit")) ? paramValueJSON.getString("unit") : null;
                        String paramIcon = (paramValueJSON.has("icon")) ? paramValueJSON.getString("icon") : null;
                        screenData.addCurrentParam(paramKey,
                                new EVT_CurrentParam(paramValue, paramIcon, paramLabel, paramUnit));
                    }
                }
            }
        }
        // An equal settingsParamsVer stops polling the structure and skips a rebuild, while a
        // different one turns polling back on and schedules a rebuild.
        if (resultsData.has("settingsParamsVer") && deviceVersions.containsKey("settingsParamsVer")) {
            if (deviceVersions.get("settingsParamsVer").equals(resultsData.getString("settingsParamsVer"))) {
                scUpService.setServiceActiveState("/service/getMobileDeviceSysParams", false);
                reloadStructure = false;
            } else {
                scUpService.setServiceActiveState("/service/getMobileDeviceSysParams", true);
                reloadStructure = true;
            }
        }
        // The same comparison switches the editable-params service on or off.
        if (resultsData.has("editableParamsVer") && deviceVersions.containsKey("editableParamsVer")) {
            if (deviceVersions.get("editableParamsVer").equals(resultsData.getString("editableParamsVer"))) {
                scUpService.setServiceActiveState("/service/getMobileDeviceEditableParams", false);
            } else {
                scUpService.setServiceActiveState("/service/getMobileDeviceEditableParams", true);
            }
        }
        // This check can only turn the editable service on. For example, an equal
        // editableParamsVer with a changed currParamsEditsVer first sets the service off and then
        // back on, so edits are still fetched.
        if (resultsData.has("currParamsEditsVer") && deviceVersions.containsKey("currParamsEditsVer")) {
            if (!deviceVersions.get("currParamsEditsVer").equals(resultsData.getString("currParamsEditsVer"))) {
                scUpService.setServiceActiveState("/service/getMobileDeviceEditableParams", true);
            }
        }
    }

    private void processEditData(JSONObject resultsData) throws JSONException {
        int screenIndex;

        if (resultsData == null || resultsData.get("uid") == null || resultsData.get("data") == null) {
            return;
        }

        JSONObject editableParamJSON = resultsData.getJSONObject("data");
        // Edit data is applied only when a structure exists, and only to screen keys present in
        // the mapping.
        if (paramsStructures != null) {
            for (Iterator<String> i = editableParamJSON.keys(); i.hasNext(); ) { // screens keys
                String screenKey = i.next();
                if (screensMapping.containsKey(screenKey)) {
                    JSONObject screenParamsJSON = editableParamJSON.getJSONObject(screenKey);
                    String paramKey;
                    Iterator<String> j = screenParamsJSON.keys(); // params keys
                    screenIndex = screensMapping.get(screenKey);
                    EVT_DeviceScreenData screenData = evtScreensData.get(screenIndex);
                    j = screenParamsJSON.keys();
                    // Old editable params are cleared before refilling, and the screen is given
                    // the service's in-edition map.
                    screenData.removeEditParams();
                    if (scUpService != null) {
                        screenData.setInEditionHashmap(scUpService.getInEditionHashmap());
                    }
                    while (j.hasNext()) {
                        paramKey = j.next();
                        JSONObject paramJSON = screenParamsJSON.getJSONObject(paramKey);
                        if (paramJSON != null) {
                            screenData.addEditableParamObject(paramKey, paramJSON);
                        }
                        if (scUpService != null) {
                            EVT_EditableParam evtEditParam = screenData.getEditableParamByKey(paramKey);
                            if (evtEditParam != null) {
                                // After each param is added, its name and display value are passed
                                // to the service's checkParamChanged.
                                scUpService.checkParamChanged(evtEditParam.getName(), evtEditParam.getDisplayValue());
                            }
                        }
                    }
                }
            }
            // cleaning data from sources not in structure
            while (evtScreensData.size() > paramsStructures.length()) {
                // Drops screens from the end until the list matches the structure length, e.g. 5
                // screens against 3 entries removes indexes 4 and then 3.
                evtScreensData.remove(evtScreensData.size() - 1);
            }
        }
        if (resultsData.has("editableParamsVer")) {
            // The received versions are stored so the next current-data response can compare
            // against them and switch the editable service off once the versions match.
            deviceVersions.put("editableParamsVer", resultsData.getString("editableParamsVer"));
        }
        if (resultsData.has("currParamsEditsVer")) {
            deviceVersions.put("currParamsEditsVer", resultsData.getString("currParamsEditsVer"));
        }
    }

    @Override
    protected void onPause() {
        // drop screen data and stop services
        super.onPause();
        // With the list null, incoming current and edit responses are only cached and the pager
        // reports 0 pages until the next rebuild.
        evtScreensData = null;
        scUpService.setAllServicesActiveState(false);
    }

    @Override
    public void onClick(View v) {
        Intent i;

        switch (v.getId()) {
            case R.id.menuButton:
                // Opens the device menu with the device info and controller id, pausing service
                // updates before it starts; request code 1.
                i = new Intent(this, EVT_DeviceMenu.class);
                i.putExtra("device_info", deviceInfo.toString());
                i.putExtra("controller_id", controllerID);
                scUpService.updatePause();
                startActivityForResult(i, 1);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    // PAGER ADAPTER

    private class EVT_PagerAdapter
            extends EconetPagerAdapter {

        public EVT_PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The pager keeps a fragment at the index of the current item with the same screen id.
         * Otherwise the fragment's stale entry is removed from the reference map and POSITION_NONE
         * tells the pager to drop it.
         */
        @Override
        public int getItemPosition(Object object) {
            EVT_BaseFragment viewFragment = (EVT_BaseFragment) object;
            EVT_BaseFragment currFragment;

            for (int i = 0; i < getCount(); i++) {
                // getItem may create and cache a fragment for a position that did not have one
                // yet.
                currFragment = (EVT_BaseFragment) getItem(i);
                if (viewFragment.getScreenUniqueID() == currFragment.getScreenUniqueID()) {
                    return i;
                }
            }
            for (Map.Entry pair : econetFragmentReferenceMap.entrySet()) {
                if (((EVT_BaseFragment) pair.getValue()).getScreenUniqueID()
                        == viewFragment.getScreenUniqueID()) {
                    econetFragmentReferenceMap.remove(pair.getKey());
                    // The loop ends right after the removal, so iteration does not continue over
                    // the modified map.
                    break;
                }
            }
            return POSITION_NONE;
        }

        /**
         * Fragments are cached by position as a string key; a new one is bound to that position's
         * screen data and given this activity as its back-reference.
         */
        @Override
        public Fragment getItem(int nbr) {
            EVT_BaseFragment newBaseFragment;
            if (econetFragmentReferenceMap.containsKey(Integer.toString(nbr))) {
                newBaseFragment = (EVT_BaseFragment) econetFragmentReferenceMap.get(Integer.toString(nbr));
            } else {
                newBaseFragment = EVT_BaseFragment.newInstance(evtScreensData.get(nbr));
                newBaseFragment.mainActivity = EVT_DeviceActivity.this;
                econetFragmentReferenceMap.put(Integer.toString(nbr), newBaseFragment);
            }

            // The left button is hidden on the first page and the right one on the last page, e.g.
            // with 3 pages page 0 hides left, page 2 hides right, and a single page hides both.
            if (nbr == 0) {
                newBaseFragment.hideLeftButton(true);
            } else {
                newBaseFragment.hideLeftButton(false);
            }
            if (nbr == getCount() - 1) {
                newBaseFragment.hideRightButton(true);
            } else {
                newBaseFragment.hideRightButton(false);
            }

            return newBaseFragment;
        }

        @Override
        public CharSequence getPageTitle(int nbr) {
            return evtScreensData.get(nbr).getTitle();
        }

        @Override
        public String getPageTitleIconName(int nbr) {
            return evtScreensData.get(nbr).getScreenIconName();
        }

        @Override
        public int getCount() {
            // Reports 0 pages while the screen list is null, which is the case after onPause.
            if (evtScreensData != null) {
                return evtScreensData.size();
            } else {
                return 0;
            }
        }
    }
}
