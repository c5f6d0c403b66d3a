/*
 * Shows a device's parameters grouped by section in a list, with tabs, or a single title, naming
 * the sections, and keeps the values current from polled service responses. onCreate reads the
 * launching intent's extras (sections, per-section items, schedules, labels, panel names,
 * controller and device type, UID) into fields. setScreenUpdaterParams then builds the tabs, loads
 * the first section into the one shared adapter and points the polling service scUpService at this
 * device and section list. processServiceData merges each response into viewData, sterModes,
 * schedules and deviceVersions, and compares stored version strings to switch individual polled
 * services on or off. Item clicks open an edit dialog or ScheduleActivity, and going back returns
 * whether viewData was rebuilt, with its contents.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsViewActivity extends EconetParentActivity  implements IActivityEdit, View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when opening ScheduleActivity;
     * onActivityResult only reacts to results carrying this code.
     */
    static final int SCHEDULE_RESULT_CODE  = 1;

    /**
     * customLabels maps a parameter id to a display name for section titles. schedules holds the
     * schedules JSON, first from the intent and later the whole getMobileSchedules response. When
     * it is non-empty, the adapter is put in schedule mode.
     */
    JSONObject customLabels, schedules;
    String defaultTitle = "";
    /**
     * Section numbers to show, in tab order: tab position i selects sections.get(i). The same
     * list, comma-joined, is sent with every parameter query.
     */
    ArrayList<Integer> sections = new ArrayList<>();
    /**
     * Section number to that section's items. A full getMobileDeviceAllParams rebuild replaces it
     * whole; every other response updates its items in place.
     */
    SparseArray<ArrayList<ParamListItem>> viewData;
    /**
     * Per-section byte value taken from parameters listed in DEVICE_WSTER_PARAMS; the value for
     * the shown section is handed to the adapter as its ster mode.
     */
    SparseArray<Byte> sterModes;
    /**
     * The list currently shown. It is the same list object held in viewData, so in-place value
     * updates reach the screen after notifyDataSetChanged.
     */
    ArrayList<ParamListItem> params = new ArrayList<>();
    /**
     * One adapter for the whole activity; reloadViewAdapter swaps its data instead of creating a
     * new adapter.
     */
    DeviceListParamsArrayAdapter adapter;
    // default section value
    int globalSection = -1;
    // if params changed by service
    boolean paramsChanged = false;
    ListView lvParams;
    TextView tvTitle;
    /**
     * The tabs inside layTabs are shown when the sections produce more than one label; otherwise
     * layTabs is hidden and tvTitle shows the single label.
     */
    TabLayout tabLayout;
    View layTabs;

    // controller type (850i, RM, etc)
    int controllerType = -1;

    // device type
    String deviceType = "";

    /**
     * Included in every service query. While it is null, setScreenUpdaterParams configures no
     * polling.
     */
    String deviceUID;
    // if sections view activated
    boolean sectionsView = false;

    /**
     * Set to true once ScheduleActivity returns OK, and only ever set to true here; from then on
     * processServiceData stops toggling getMobileSchedules by version comparison.
     */
    boolean scheduleInEdit = false;

    ImageButton menuBack;
    /**
     * Array of objects with a "key" and a "value" array of names. Together with controller type 1,
     * it switches updateSpinnerData to panel and circuit naming.
     */
    JSONArray panelsNames = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before the extras are read, because the deviceUID branch below
        // calls adapter.setDeviceUID.
        adapter = new DeviceListParamsArrayAdapter(this, new ArrayList<ParamListItem>());

        setContentView(R.layout.activity_viewparams);
        loadInfoOptions();
        lvParams = (ListView )findViewById(R.id.lvParams);
        tvTitle = (TextView)  findViewById(R.id.tvParamsTitle);
        tabLayout = (TabLayout) findViewById(R.id.tlSubSections);
        layTabs = findViewById(R.id.layModesTabs);
        lvParams.setAdapter(adapter);
        // Every extra is optional: a missing key leaves the field at its default, and a JSON parse
        // failure is printed and leaves that field null.
        Bundle fragInfoBundle = getIntent().getExtras();

        if (fragInfoBundle != null && fragInfoBundle.containsKey("title")) {
            // The "title" extra is a string resource id, resolved here to text.
            defaultTitle = getString(fragInfoBundle.getInt("title"));
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("schedules")) {
            try {
                schedules = new JSONObject(fragInfoBundle.getString("schedules"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("panels_names")) {
            try {
                panelsNames = new JSONArray(fragInfoBundle.getString("panels_names"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("view_sections")) {
            sections = fragInfoBundle.getIntegerArrayList("view_sections");
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("ster_modes")) {
            // ster_modes and view_data come out of the bundle as objects and are cast unchecked to
            // sparse arrays.
            sterModes = (SparseArray<Byte>) fragInfoBundle.get("ster_modes");
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("deviceType")) {
            deviceType = fragInfoBundle.getString("deviceType");
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("customLabels")) {
            try {
                customLabels = new JSONObject(fragInfoBundle.getString("customLabels"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (fragInfoBundle != null && fragInfoBundle.containsKey("view_data")) {
            viewData = (SparseArray<ArrayList<ParamListItem>>)fragInfoBundle.get("view_data");
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("controller_type")) {
            controllerType = getIntent().getExtras().getInt("controller_type");
        }
        if (fragInfoBundle != null && fragInfoBundle.containsKey("deviceUID")) {
            deviceUID = fragInfoBundle.getString("deviceUID");
            // set devices params to adapter
            adapter.setDeviceUID(deviceUID);
        }
        // Dispatches on the clicked item's type: 2 opens an edit dialog, 3 and 4 open the schedule
        // editor, and any other type does nothing.
        lvParams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceListParamsArrayAdapter.ViewHolder viewHolder;
                // Get the selected item text
                ParamListItem param  = (ParamListItem) parent.getItemAtPosition(position);
                // The row's tag is the adapter's ViewHolder. Its shown name becomes the dialog
                // title, and "-" is used when the row has no holder.
                viewHolder = (DeviceListParamsArrayAdapter.ViewHolder)view.getTag();
                switch (param.getType()) {
                    case 2:
                        // show dialog to edit data
                        int[] diffValues = null;
                        ViewEditDialog viewEditDialog;
                        String modifiedTitle = null;
                        if (viewHolder != null) {
                            modifiedTitle = viewHolder.name.getText().toString();
                        }
                        String[] resources = null;
                        // An enum array id of -1 means the item has no string array, so the dialog
                        // gets no fixed choices; otherwise the array's entries are passed in.
                        if (param.getEnumArrayId() != -1) {
                           resources = getResources().getStringArray(param.getEnumArrayId());
                        }
                        // Explicit values go to the dialog only when the item's choices map to
                        // values other than their spinner positions.
                        if (param.hasDiffSpinnerValues()) {
                            diffValues = param.getEnumValues();
                        }

                        // The dialog receives this activity, which implements IActivityEdit, along
                        // with the item id, its device parameter and its list position.
                        viewEditDialog = new ViewEditDialog((modifiedTitle != null) ? modifiedTitle : "-",
                                    ParamsViewActivity.this,param.getParamId(),
                                                                        param.getDeviceParam(), position, resources, diffValues);
                        viewEditDialog.show();
                        break;
                    case 3:
                    case 4:
                        // schedules
                        if ( ParamsViewActivity.this.schedules != null) {
                            Intent newActivity = new Intent( ParamsViewActivity.this, ScheduleActivity.class);
                            Bundle fragInfoBundle = new Bundle();
                            // The item type, 3 or 4, is passed on as the schedule type.
                            fragInfoBundle.putByte("schedule_type", param.getType());
                            fragInfoBundle.putString("param_id", param.getParamId());
                            fragInfoBundle.putInt("section", param.getSection());
                            fragInfoBundle.putString("schedules", ParamsViewActivity.this.schedules.toString());
                            fragInfoBundle.putString("deviceUID", ParamsViewActivity.this.deviceUID);
                            // A title is added only when the label index falls inside that
                            // section's label table. For example, with 5 labels, index 5 is
                            // skipped and ScheduleActivity gets no title.
                            if (InterfaceGlobals.PARAMS_LABELS[param.getSection()].length > param.getLabel()) {
                                fragInfoBundle.putString("title", getString(InterfaceGlobals.PARAMS_LABELS[param.getSection()][param.getLabel()]));
                            }
                            newActivity.putExtras(fragInfoBundle);
                            // The result comes back to onActivityResult under
                            // SCHEDULE_RESULT_CODE.
                            ParamsViewActivity.this.startActivityForResult(newActivity, SCHEDULE_RESULT_CODE);
                        }

                        break;
                }
            }
        }
        );
        // set event listeners
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        // The back button goes through onClick to onBackPressed, so the result intent is set the
        // same way as for the system back key.
        menuBack.setOnClickListener(this);

   }

   /**
    * Builds the labels for the section tabs, or the single title when only one label results. The
    * 850i path (controller type 1 with panel names) looks each section up in both the circuit and
    * the panel tables, and a section in neither gets its own section label. Every path adds
    * exactly one label per section, in the same order as sections, as the tabs index sections.
    */
   private void updateSpinnerData() {
       ArrayList<String> spindata = new ArrayList<>();

       // The "controllerType > -1" test is implied by the base type test; only controller type 1
       // with panel names takes this branch.
       if (panelsNames != null && controllerType > -1 && controllerType == ServicesGlobals.ECOMAX850I_BASE_REGULATOR_TYPE) {
           for (int section : sections) {
               // Records the label count before this section, so the size test below can tell when
               // neither 850i table matched it.
               int labels = spindata.size();
               for (int i = 0; i < ServicesGlobals.CIRCUITS_850I_SECTIONS.length; i++) {
                   if (ServicesGlobals.CIRCUITS_850I_SECTIONS[i] == section) {
                       // found matching section index
                       spindata.add(getPanelNamesFragmentTitle("0", (byte) (i + 1), getString(InterfaceGlobals.SECTIONS_LABELS[section])));
                       break;
                   }
               }
               for (int i = 0; i < ServicesGlobals.PANELS_850I_SECTIONS.length; i++) {
                   if (ServicesGlobals.PANELS_850I_SECTIONS[i] == section) {
                       // found matching section index
                       spindata.add(getPanelNamesFragmentTitle("1", (byte) (i + 1), getString(InterfaceGlobals.SECTIONS_LABELS[section])));
                       break;
                   }
               }
               if (spindata.size() == labels) {
                   spindata.add(getString(InterfaceGlobals.SECTIONS_LABELS[section]));
               }
           }
       }
       else {
           String stmp = null;
           for (int section : sections) {
               // Uses the first item of each section to find a custom label, so every listed
               // section needs a non-empty list in viewData.
               ParamListItem pli = viewData.get(section).get(0);
               if (customLabels != null && customLabels.has(pli.getParamId())) {
                   try {
                       stmp = "";

                       // ecoSterTemp ids get the panel prefix and mixerTemp ids the circuit
                       // prefix, both followed by ": " and the custom label. An id containing both
                       // text fragments gets both prefixes.
                       if (pli.getParamId().contains("ecoSterTemp")) {
                           stmp = getString(R.string.panel) + ": ";
                       }
                       if (pli.getParamId().contains("mixerTemp")) {
                           stmp += getString(R.string.circuit) + ": ";
                       }
                       stmp += customLabels.getString(pli.getParamId());
                       spindata.add(stmp);

                   } catch (JSONException e) {
                       // On a JSON error no label is added for that section, which shifts later
                       // tab positions against sections.
                       e.printStackTrace();
                   }
               }
               else {
                   spindata.add(getString(InterfaceGlobals.SECTIONS_LABELS[section]));
               }
           }
       }
       // More than one label shows tabs. Exactly one shows the title, and spindata.get(0) needs at
       // least one label.
       if (spindata.size() > 1) {
           initializeTabs(spindata);
           tvTitle.setVisibility(View.GONE);
           layTabs.setVisibility(View.VISIBLE);
       }
       else {
           layTabs.setVisibility(View.GONE);
           tvTitle.setVisibility(View.VISIBLE);
           tvTitle.setText(spindata.get(0));
       }
   }
    /**
     * Set on tab select listener
     */
    private void initializeTabs(List<String> tabNames) {
        // Clears earlier tabs so that a repeated call does not append a second set.
        tabLayout.removeAllTabs();
        for (String tabName : tabNames) {
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
        }

        // The listener is attached after the tabs are added, so building the tabs does not reload
        // the list; setScreenUpdaterParams loads the first section itself.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                    // The tabs come from the label list, whose length can differ from sections, so
                    // positions outside sections are ignored.
                    if (tab.getPosition() >= 0 && tab.getPosition() < ParamsViewActivity.this.sections.size()) {
                        ParamsViewActivity.this.globalSection = ParamsViewActivity.this.sections.get(tab.getPosition());
                        // Sets params to the section's own list in viewData, so later in-place
                        // updates show in the list.
                        ParamsViewActivity.this.params = viewData.get(ParamsViewActivity.this.globalSection);
                        reloadViewAdapter(ParamsViewActivity.this.params, ParamsViewActivity.this.globalSection);
                        ParamsViewActivity.this.sectionsView = false;
                    }
                }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The single-argument variant leaves the adapter's section and ster mode as they were. Like
     * the two-argument variant, it only ever switches schedule mode on, never off.
     */
    private void reloadViewAdapter(ArrayList<ParamListItem> data) {
        adapter.setDevicesParams(data);
        if (schedules != null && schedules.length() > 0) {
            adapter.setSchedulesActivity(true);
        }
        // When scUpService is null, the adapter keeps its earlier schedule keys and in-edit map.
        if (scUpService != null) {
            adapter.setSchedulesKeys(scUpService.getScheduleKeys());
            adapter.setInEditionHashmap(scUpService.getInEditionHashmap());
        }

    }

    /**
     * A null list is ignored entirely. The section and its ster mode are set only when sterModes
     * has an entry for that section. For example, with entries for sections 1 and 3, loading
     * section 2 keeps the adapter's previous section and ster mode.
     */
    private void reloadViewAdapter(ArrayList<ParamListItem> data, int globalSection) {
        if (data != null) {
            adapter.setDevicesParams(data);
            if (globalSection != -1 && sterModes != null && sterModes.indexOfKey(globalSection) >= 0) {

                adapter.setSection(globalSection);
                adapter.setSterMode(sterModes.get(globalSection));
            }
            if (schedules != null && schedules.length() > 0) {
                adapter.setSchedulesActivity(true);
            }
            if (scUpService != null) {
                adapter.setSchedulesKeys(scUpService.getScheduleKeys());
                adapter.setInEditionHashmap(scUpService.getInEditionHashmap());
            }
        }
    }
    @Override
    public void setScreenUpdaterParams() {

        // Order matters: the tabs or title are built first, then the first section is shown, and
        // only then is polling configured.
        if (viewData != null && sections != null && sections.size() > 0) {
            updateSpinnerData();
            int section = -1;
            if (sections != null && sections.size() > 0) {
                section = sections.get(0);
                // When the first section has no items in viewData, the adapter keeps whatever it
                // showed before.
                if (viewData.indexOfKey(section) >= 0) {
                    params = viewData.get(section);
                    reloadViewAdapter(params, section);
                }
            }
        }

        // scUpService is used without a null test here, so it must already be available whenever
        // deviceUID is set.
        if (deviceUID != null) {
            // Each query carries the UID and the comma-joined sections. For example, sections [1,
            // 5] give "uid=<uid>&sections=1,5".
            scUpService.setServiceMethodParams("/service/getMobileDeviceAllCurrentParams", String.format("uid=%s&sections=%s", deviceUID, getCurrentSections()));
            scUpService.setServiceMethodParams("/service/getMobileDeviceAllEditableParams", String.format("uid=%s&sections=%s", deviceUID, getCurrentSections()));
            scUpService.setServiceMethodParams("/service/getMobileDeviceAllParams", String.format("uid=%s&sections=%s", deviceUID, getCurrentSections()));
            // ecoVENT devices use the VENT service set and get no schedules query parameters.
            if (deviceType.equals("ecoVENT")) {
                scUpService.setServicesActiveState(ServicesGlobals.DEVICEPARAMSVIEWVENT_SERVICES);
            }
            else {
                scUpService.setServiceMethodParams("/service/getMobileSchedules", String.format("uid=%s", deviceUID));
                scUpService.setServicesActiveState(ServicesGlobals.DEVICEPARAMSVIEW_SERVICES);
            }
            // updateResume runs after the query parameters and active states are set, so polling
            // resumes with this configuration.
            scUpService.updateResume();
            //in edit values management
            setAdapterInEditValues();
        }
    }

    /**
     * Joins the section numbers with commas, with no trailing comma: [2, 7, 9] gives "2,7,9", and
     * a null or empty list gives "".
     */
    private String getCurrentSections() {
        String response = "";
        if (sections != null) {
            for (int section : sections) {
                if (!response.equals("")) {
                    response += ",";
                }
                response += Integer.toString(section);
            }
        }
        return (response);
    }

    @Override
    public void processServiceData(Context context, String service, String scResponse) {
        JSONObject jsonObject;
        JSONObject apiData = null;
        // A null response or service name is ignored. Any JSONException ends processing of that
        // response at the catch block, keeping whatever was already applied.
        if (scResponse != null && service != null) {
            try {
                jsonObject = new JSONObject(scResponse);
                if (service.equals("/service/getMobileSchedules")) {
                    DeviceListParamsArrayAdapter adapter = (DeviceListParamsArrayAdapter) lvParams.getAdapter();
                    ArrayList<String> sckeys = new ArrayList<String>();
                    // check schedule updates
                    if (jsonObject != null && jsonObject.get("schedules") != null) {
                        // The whole response, wrapper included, is kept as schedules; that is what
                        // ScheduleActivity later receives.
                        schedules = jsonObject;
                        // parse and get param keys to compare with previous set
                        JSONObject schedulesobj = schedules.getJSONObject("schedules");
                        if (schedulesobj != null) {
                            // Walks sections, then parameter keys, then each key's schedule array,
                            // collecting every key into sckeys.
                            Iterator iter = schedulesobj.keys();
                            while (iter.hasNext()) {
                                JSONObject currSectObj = schedulesobj.getJSONObject((String) iter.next());
                                if (currSectObj != null && currSectObj.keys().hasNext()) {
                                    // now looking for current schedules for each key in section
                                    Iterator sparamiter = currSectObj.keys();
                                    while (sparamiter.hasNext()) {
                                        // params - keys of sections
                                        String skey = (String) sparamiter.next();
                                        sckeys.add(skey);
                                        // values
                                        JSONArray schparam = currSectObj.getJSONArray(skey);
                                        if (schparam != null && scUpService != null) {
                                            // When checkParamChanged reports a change for any
                                            // schedule key, getMobileSchedules polling is switched
                                            // off.
                                            if (scUpService.checkParamChanged(skey, schparam.toString())) {
                                                scUpService.setServiceActiveState("/service/getMobileSchedules", false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (schedules != null && schedules.length() > 0) {
                        adapter.setSchedulesActivity(true);
                    }
                    // The service's schedule keys are replaced only when it reports the collected
                    // list as new.
                    if (scUpService != null && scUpService.isScheduleKeysNew(sckeys)) {
                        // will be modified when new schedule keys available
                        scUpService.setScheduleKeys(sckeys);
                    }
                    adapter.notifyDataSetChanged();

                    // Stores the schedules version that the current-params branch later compares
                    // against.
                    if (schedules.has("schedulesParamsVer")) {
                        this.deviceVersions.put("schedulesParamsVer", jsonObject.getString("schedulesParamsVer"));
                    }
                }
                else {
                if (service.equals("/service/getMobileDeviceAllCurrentParams") ||
                            service.equals("/service/getMobileDeviceAllEditableParams") ) {
                    if (jsonObject != null && jsonObject.get("uid") != null  && jsonObject.get("data") != null) {
                        // "data" is read as a string and parsed again into its own object of
                        // parameter id to details.
                        apiData = new JSONObject(jsonObject.getString("data"));
                        // update params
                        DeviceListParamsArrayAdapter adapter = (DeviceListParamsArrayAdapter) lvParams.getAdapter();
                        // Updates items in place across all sections. Items missing from the
                        // response keep their values, and entries for unknown ids are ignored.
                        for (int i = 0; i < viewData.size(); i++) {
                            int currentSection = viewData.keyAt(i);
                            ArrayList<ParamListItem> data = viewData.get(currentSection);
                            for (ParamListItem item : data) {
                                String paramId = item.getParamId();
                                if (apiData.has(paramId)) {
                                    JSONObject itemData = apiData.getJSONObject(paramId);
                                    // storing sterMode data
                                    if (sterModes != null) {
                                        // The ster value is narrowed to a byte, so 2 stays 2 but
                                        // 300 becomes 44.
                                        if (Arrays.asList(ServicesGlobals.DEVICE_WSTER_PARAMS).indexOf(paramId) != -1 && itemData.has("value")) {
                                            sterModes.put(currentSection, (byte)itemData.getInt("value"));
                                        }
                                    }
                                    // storing params data
                                    if (itemData.has("value")) {
                                        item.setParamValue(itemData.get("value"));
                                    }

                                    if (scUpService != null)  {
                                        Param dparam = item.getDeviceParam();
                                        if (dparam != null) {
                                            // check if param should be updated in service
                                            scUpService.checkParamChanged(paramId, dparam.getDisplayValue());
                                        }
                                    }
                                }
                            }
                        }

                        // Re-applies the ster mode for the section the adapter shows, since the
                        // loop above may have changed it.
                        if (sterModes != null && adapter.getSection() != -1) {
                            adapter.setSterMode(sterModes.get(adapter.getSection()));
                        }
                        adapter.notifyDataSetChanged();

                        // Editable-params responses only store their versions here; the
                        // current-params branch compares against them.
                        if (service.equals("/service/getMobileDeviceAllEditableParams")) {
                            if (jsonObject.has("editableParamsVer")) {
                                this.deviceVersions.put("editableParamsVer", jsonObject.getString("editableParamsVer"));
                            }
                            if (jsonObject.has("currParamsEditsVer")) {
                                this.deviceVersions.put("currParamsEditsVer", jsonObject.getString("currParamsEditsVer"));
                            }
                        }
                        // Each check runs only once an earlier response has stored that version. A
                        // different value switches the matching full fetch on, and an equal value
                        // switches it off. For example, stored settingsParamsVer "a" and received
                        // "b" activate getMobileDeviceAllParams; its response stores "b", and the
                        // next equal comparison switches it off.
                        if (service.equals("/service/getMobileDeviceAllCurrentParams")) {
                            if (jsonObject.has("settingsParamsVer") && this.deviceVersions.containsKey("settingsParamsVer")) {
                                if (!this.deviceVersions.get("settingsParamsVer").equals(jsonObject.getString("settingsParamsVer"))) {
                                    scUpService.setServiceActiveState("/service/getMobileDeviceAllParams", true);
                                } else {
                                    scUpService.setServiceActiveState("/service/getMobileDeviceAllParams", false);
                                }
                            }
                            if (jsonObject.has("editableParamsVer") && this.deviceVersions.containsKey("editableParamsVer")) {
                                if (!this.deviceVersions.get("editableParamsVer").equals(jsonObject.getString("editableParamsVer"))) {
                                    scUpService.setServiceActiveState("/service/getMobileDeviceAllEditableParams", true);
                                } else {
                                    scUpService.setServiceActiveState("/service/getMobileDeviceAllEditableParams", false);
                                }
                            }

                            // check for editable params ver update
                            if (jsonObject.has("currParamsEditsVer") && this.deviceVersions.containsKey("currParamsEditsVer")) {
                                // This only switches the full fetch on, so an unchanged edits
                                // version leaves the state the settingsParamsVer check set.
                                if (!this.deviceVersions.get("currParamsEditsVer").equals(jsonObject.getString("currParamsEditsVer"))) {
                                    scUpService.setServiceActiveState("/service/getMobileDeviceAllParams", true);
                                }
                            }
                            // check for in edit scheduler params ver
                            if (jsonObject.has("editableParamsVer") && this.deviceVersions.containsKey("schedulesParamsVer") && !scheduleInEdit) {
                                // get schedules service forced
                                if (!this.deviceVersions.get("schedulesParamsVer").equals(jsonObject.getString("editableParamsVer"))) {
                                    scUpService.setServiceActiveState("/service/getMobileSchedules", true);
                                } else {
                                    scUpService.setServiceActiveState("/service/getMobileSchedules", false);
                                }
                            }
                        }   // /service/getMobileDeviceAllCurrentParams
                    }
                }   // /service/getMobileDeviceAllEditableParams or /service/getMobileDeviceAllCurrentParams
                // A separate test, not an else branch, inside the non-schedules path.
                if (service.equals("/service/getMobileDeviceAllParams")) {

                    if (jsonObject != null && jsonObject.get("uid") != null  && jsonObject.get("data") != null) {
                        apiData = new JSONObject(jsonObject.getString("data"));
                        // Rebuilds when the response has a non-empty sections array and its data
                        // entry count differs from the total items held. For example, 3 + 4 = 7
                        // items held against 9 entries rebuilds, while 7 entries updates in place.
                        // getJSONArray throws when "sections" is missing.
                        if ( jsonObject.getJSONArray("sections") != null && jsonObject.getJSONArray("sections").length() > 0
                                    && getSectionsSize() != apiData.length()) {
                            // create proper View Data item
                            SerializableSparseArray<ArrayList<ParamListItem>> local_viewdata = new SerializableSparseArray<ArrayList<ParamListItem>>();
                            Iterator iter = apiData.keys();
                            // parse JSON data to proper view data
                            while (iter.hasNext()) {
                                String paramKey = (String) iter.next();
                                if (apiData.get(paramKey) instanceof JSONObject) {
                                    JSONObject paramData = apiData.getJSONObject(paramKey);
                                    int dataSection = -1;
                                    if (paramData.has("sec")) {
                                        dataSection = paramData.getInt("sec");
                                    }
                                    // skip data without section
                                    if (dataSection >= 0) {
                                        if (local_viewdata.indexOfKey(dataSection) < 0) {
                                            local_viewdata.put(dataSection, new ArrayList<ParamListItem>());
                                        }
                                        if (paramData.has("pos")) {
                                            // storing sterMode data
                                            if (Arrays.asList(ServicesGlobals.DEVICE_WSTER_PARAMS).indexOf(paramKey) != -1) {
                                                if (paramData.has("value")) {
                                                    sterModes.put(dataSection, (byte) paramData.getInt("value"));
                                                }
                                            }
                                            // getInt throws JSONException when "pos" is not a
                                            // number, which ends processing of this response.
                                            paramData.getInt("pos");
                                            ParamListItem param = new ParamListItem(paramKey, paramData, this.deviceType);
                                            ArrayList<ParamListItem> tmp = local_viewdata.get(dataSection);
                                            tmp.add(param);
                                            if (scUpService != null) {
                                                Param dparam = param.getDeviceParam();
                                                if (dparam != null) {
                                                    // check if param should be updated in service
                                                    scUpService.checkParamChanged(paramKey, dparam.getDisplayValue());
                                                }
                                            }
                                            local_viewdata.put(dataSection, tmp);
                                        }
                                    }
                                }
                                // sorting sections data
                                for (int cnt = 0; cnt < local_viewdata.size(); cnt++) {
                                    Collections.sort(local_viewdata.get(local_viewdata.keyAt(cnt)), new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            ParamListItem first = (ParamListItem) o1;
                                            ParamListItem second = (ParamListItem) o2;
                                            if (first.getLabel() > second.getLabel()) {
                                                return 1;
                                            } else if (first.getLabel() < second.getLabel()) {
                                                return -1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                }
                            }   // while (iter.hasNext())
                            // The old lists are dropped here, so params must be pointed at the new
                            // lists below or the screen would stop receiving updates.
                            viewData = local_viewdata;

                            // Makes setReturnData send the rebuilt data back to the caller.
                            paramsChanged = true;
                            // update view array adapter
                            int updateSection = -1;
                            // globalSection is set only once a tab is selected; before that the
                            // first listed section is reloaded. When that section is absent from
                            // the new data, get returns null and the reload is ignored.
                            if (globalSection >= 0) {
                                updateSection = globalSection;
                                if (updateSection > -1) {
                                    params = viewData.get(updateSection);
                                    reloadViewAdapter(params, updateSection);
                                }
                            }
                            else {
                                // sections.get(0) requires a non-empty sections list.
                                updateSection = sections.get(0);
                                params = viewData.get(updateSection);
                                reloadViewAdapter(params, updateSection);
                            }
                        }
                        else {
                            // update params
                            if (jsonObject != null && jsonObject.get("uid") != null  && jsonObject.get("data") != null) {
                                apiData = new JSONObject(jsonObject.getString("data"));
                                // update params
                                DeviceListParamsArrayAdapter adapter = (DeviceListParamsArrayAdapter) lvParams.getAdapter();
                                // Same in-place update as the current-params branch: values, ster
                                // modes and service change checks for matching ids.
                                for (int i = 0; i < viewData.size(); i++) {
                                    int currentSection = viewData.keyAt(i);
                                    ArrayList<ParamListItem> data = viewData.get(currentSection);
                                    for (ParamListItem item : data) {
                                        String paramId = item.getParamId();
                                        if (apiData.has(paramId)) {
                                            JSONObject itemData = apiData.getJSONObject(paramId);
                                            // storing sterMode data
                                            if (sterModes != null) {
                                                if (Arrays.asList(ServicesGlobals.DEVICE_WSTER_PARAMS).indexOf(paramId) != -1 && itemData.has("value")) {
                                                    sterModes.put(currentSection, (byte)itemData.getInt("value"));
                                                }
                                            }
                                            // storing params data
                                            if (itemData.has("value")) {
                                                item.setParamValue(itemData.get("value"));
                                            }

                                            if (scUpService != null)  {
                                                Param dparam = item.getDeviceParam();
                                                if (dparam != null) {
                                                    // check if param should be updated in service
                                                    scUpService.checkParamChanged(paramId, dparam.getDisplayValue());
                                                }
                                            }
                                        }
                                    }
                                }
                                if (sterModes != null && adapter.getSection() != -1) {
                                    adapter.setSterMode(sterModes.get(adapter.getSection()));
                                }
                                adapter.notifyDataSetChanged();
                            }

                        }   // arrays related parsing
                        // Both paths store these versions, which the current-params branch
                        // compares against to decide on the next full fetch.
                        if (jsonObject.has("settingsParamsVer")) {
                            this.deviceVersions.put("settingsParamsVer", jsonObject.getString("settingsParamsVer"));
                        }
                        if (jsonObject.has("currParamsEditsVer")) {
                            this.deviceVersions.put("currParamsEditsVer", jsonObject.getString("currParamsEditsVer"));
                        }
                    }
                }   // /service/getMobileDeviceAllParams
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Total item count across all sections. For example, {1: [a, b], 4: [c]} gives 3. viewData
     * must be non-null.
     */
    private int getSectionsSize() {
        int size = 0;
        for (int i = 0; i < viewData.size(); i++) {
            int currentSection = viewData.keyAt(i);
            size += viewData.get(currentSection).size();
        }
        return (size);
    }
    @Override
    public void onBackPressed() {
        // send result to the main activity
        setReturnData();

        super.onBackPressed();
    }
    private void setReturnData() {
        Intent returnIntent = new Intent();
        Bundle dataBundle;

        // "data_change" is always sent; "params_data" is added only after a rebuild.
        returnIntent.putExtra("data_change", paramsChanged);
        if (paramsChanged) {
            dataBundle = new Bundle();
            SerializableSparseArray<ArrayList<ParamListItem>> modifiedViewData =
                            new SerializableSparseArray<ArrayList<ParamListItem>>(viewData.size());
            for (int i = 0; i < viewData.size(); i++) {
                int keySection = viewData.keyAt(i);
                modifiedViewData.put(keySection, viewData.get(keySection));
            }
            dataBundle.putSerializable("params_data", modifiedViewData);

            returnIntent.putExtras(dataBundle);
        }

        setResult(Activity.RESULT_OK, returnIntent);
    }

    private void setAdapterInEditValues() {
        DeviceListParamsArrayAdapter adapter = (DeviceListParamsArrayAdapter) lvParams.getAdapter();
        // scUpService is used without a null test; the only caller reaches this after already
        // using the service.
        adapter.setInEditionHashmap(scUpService.getInEditionHashmap());
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == SCHEDULE_RESULT_CODE) {
            // reload adapter with modified data prep
            if (resultCode == Activity.RESULT_OK) {
                // A section of -1, or no section extra, reloads without changing the adapter's
                // section or ster mode.
                int scSection = data.getIntExtra("section", -1);
                if (scSection != -1) {
                    reloadViewAdapter(params, scSection);
                }
                else {
                    reloadViewAdapter(params);
                }
                // From now on, version comparisons no longer toggle schedules polling.
                scheduleInEdit = true;
            }
        }
    }

    /*
     *////////// implements IActivityEdit
    @Override
    public void saveDevEditData(String paramName, String selectedValue, int spinSelectedPos,
                                String previousValue, String rmParamKey, String newParamName) {

        // Nothing is sent when the chosen value equals the previous one.
        if (!selectedValue.equals(previousValue)) {
            ServiceMethod method;
            Intent serviceIntent;
            // modify edit value
            if (rmParamKey != null && rmParamKey.length() > 0) {
                method = new ServiceMethod("/service/setMobileRmCurrNewParam", String.format("uid=%s&newParamKey=%s&newParamValue=%s", deviceUID, rmParamKey, selectedValue));
            }
            else if (newParamName != null && newParamName.length() > 0) {
                method = new ServiceMethod("/service/setMobileNewParam", String.format("uid=%s&newParamName=%s&newParamValue=%s", deviceUID, newParamName, selectedValue));
            }
            else {
                method = new ServiceMethod("/service/setMobileNewParam", String.format("uid=%s&newParamName=%s&newParamValue=%s", deviceUID, paramName, selectedValue));
            }
            // The request goes through EcosrvService with the method, the auth data and the stored
            // server address, which is "" when unset.
            serviceIntent = new Intent(this, EcosrvService.class);
            serviceIntent.putExtra("DEV_METHOD", method);
            serviceIntent.putExtra("AUTH_STRING", this.getAuthData());
            serviceIntent.putExtra("HOST", this.preferences.getString("serveraddr", ""));
            startService(serviceIntent);
            // update service edit data - prevent param resetting in case of service request running
            if (scUpService != null) {

                // Records the edit under paramName even when a different key was sent.
                scUpService.setEditParam(paramName, selectedValue);
            }
            DeviceListParamsArrayAdapter adapter = (DeviceListParamsArrayAdapter) lvParams.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            else {
                reloadViewAdapter(params);
            }
        }

    }

    /**
     * panelNum counts from 1, so panel 2 reads index 1 of the names array, and with 3 names panels
     * 1 to 3 are looked up. Any mismatch, or a missing entry, returns defaultTitle.
     */
    protected String getPanelNamesFragmentTitle(String paramKey, byte panelNum, String defaultTitle) {
        if (panelsNames != null) {
            // The first entry whose key matches and whose name array is long enough wins. A
            // matching entry that is too short lets the search continue, and an entry that fails
            // to parse is skipped.
            for (int i = 0; i < panelsNames.length(); i++) {
                try {
                    JSONObject jitem = panelsNames.getJSONObject(i);
                    if (jitem.has("key") && jitem.get("key") != null && jitem.getString("key").equals(paramKey)) {
                        JSONArray jnames = jitem.getJSONArray("value");
                        // checking panelnum size, start with 1
                        if (panelNum <= jnames.length()) {
                            return jnames.getString(panelNum-1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return (defaultTitle);
    }


    @Override
    public void onClick(View view) {
        // Only the back button is handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.menuBack:
                onBackPressed();
                break;
        }
        return;
    }

}
