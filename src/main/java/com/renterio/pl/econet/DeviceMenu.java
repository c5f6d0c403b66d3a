/*
 * Shows a device's menu of parameter categories (thermostats, CWU, circuits, boiler) along with
 * settings, alarms and back buttons, and opens a parameters screen for the chosen category.
 * onCreate reads the device description, panel names, controller id and controller type from the
 * launching intent. It wires the click listeners and keeps the four category buttons disabled
 * until data arrives. onResume requests all params, schedules and current params for the device
 * UID, and processServiceData handles the replies by grouping params by section and sorting them.
 * refreshInterfaceData then splits those sections into the four category maps and enables only the
 * buttons that have data; edits returned from the parameters screen replace matching sections and
 * go through the same refresh.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMenu extends EconetParentActivity implements View.OnClickListener {

	/**
	 * Taken from element 0 of deviceInfo and stays null when no readable device_info extra was
	 * given, in which case String.format sends each request as uid=null.
	 */
	String deviceUID;

	/**
	 * Param items keyed by section number, each list sorted by label; a new map is built on every
	 * full params reply, and onActivityResult replaces single sections in it.
	 */
	SerializableSparseArray<ArrayList<ParamListItem>> deviceParams = new SerializableSparseArray<ArrayList<ParamListItem>>();
	/**
	 * For each section, the byte value of the last param whose key is listed in
	 * DEVICE_WSTER_PARAMS; it is passed as ster_modes to the circuits and boiler screens and is
	 * not cleared between replies.
	 */
	SerializableSparseArray<Byte> wsterModes = new SerializableSparseArray<Byte>();

	/**
	 * Section numbers found for each category, in the order of the matching ServicesGlobals array;
	 * a list is null when no section of that category was present, and it is sent as
	 * view_sections.
	 */
	ArrayList<Integer> thermostatSections;
	ArrayList<Integer> cwuSections;
	ArrayList<Integer> circuitsSections;
	ArrayList<Integer> boilerSections;

	/**
	 * Category subsets of deviceParams that hold the same list objects, so changing an item list
	 * here also changes it in deviceParams.
	 */
	SerializableSparseArray<ArrayList<ParamListItem>> thermostatsParams;
	SerializableSparseArray<ArrayList<ParamListItem>> cwuParams;
	SerializableSparseArray<ArrayList<ParamListItem>> circuitsParams;
	SerializableSparseArray<ArrayList<ParamListItem>> boilerParams;

	String controllerId;
	/**
	 * Stays -1 when the intent has no controller_type extra; here it is only compared with
	 * ECOMAX850I_BASE_REGULATOR_TYPE to relabel the thermostats button.
	 */
	int controllerType = -1;
	JSONArray panelsNames = null;

	FrameLayout menuThermostats;
	FrameLayout menuCWU;
	FrameLayout menuCircuits;
	FrameLayout menuBoiler;
	ImageButton menuBack;
	FrameLayout menuSettings;
	FrameLayout menuAlarms;

	JSONArray deviceInfo = null;

	/**
	 * Last getMobileSchedules reply, forwarded as a string to every category screen.
	 */
	JSONObject schedules;

	JSONObject customLabels;

	/**
	 * Login data captured when settings is opened; onResume compares it with the current login to
	 * detect a change.
	 */
	String befPrefsAuthData;

	static final int PARAMSVIEW_RESULT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicemenu);

		loadInfoOptions();

		// getExtras() returns null when the intent carries no extras, so the activity must be
		// started with an extras bundle or this line throws.
		if(getIntent().getExtras().containsKey("device_info")){
			String tmpinfo = getIntent().getExtras().getString("device_info");

			try {
				// Malformed text is only logged, which leaves deviceInfo null and therefore
				// deviceUID null.
				deviceInfo = new JSONArray(tmpinfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(getIntent().getExtras().containsKey("panels_names")){
			String tmppanels = getIntent().getExtras().getString("panels_names");

			try {
				panelsNames = new JSONArray(tmppanels);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(getIntent().getExtras().containsKey("controller_id")){
			controllerId = getIntent().getExtras().getString("controller_id");
		}
		if(getIntent().getExtras().containsKey("controller_type")){
			controllerType = getIntent().getExtras().getInt("controller_type");
		}

		if(deviceInfo != null){
			try {
				// The first array element is used as the device UID; an empty array throws
				// JSONException, which is logged.
				deviceUID = deviceInfo.get(0).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		menuThermostats = (FrameLayout)findViewById(R.id.menuThermostats);
		menuThermostats.setOnClickListener(this);

		menuCWU = (FrameLayout)findViewById(R.id.menuCWU);
		menuCWU.setOnClickListener(this);

		menuCircuits = (FrameLayout)findViewById(R.id.menuCircuits);
		menuCircuits.setOnClickListener(this);

		menuBoiler = (FrameLayout)findViewById(R.id.menuBoiler);
		menuBoiler.setOnClickListener(this);

		menuBack = (ImageButton)findViewById(R.id.menuBack);
		menuBack.setOnClickListener(this);

		menuSettings = (FrameLayout)findViewById(R.id.menuSettings);
		menuSettings.setOnClickListener(this);

		menuAlarms = (FrameLayout)findViewById(R.id.menuAlarms);
		menuAlarms.setOnClickListener(this);

		if(controllerType > -1){
			if(controllerType == ServicesGlobals.ECOMAX850I_BASE_REGULATOR_TYPE){
				((TextView)findViewById(R.id.tvMenuThermostats)).setText(R.string.panel_thermsbutton);
			}
		}

		// The category buttons start disabled, and refreshInterfaceData enables those that receive
		// data from a params reply.
		menuThermostats.setEnabled(false);
		menuCWU.setEnabled(false);
		menuCircuits.setEnabled(false);
		menuBoiler.setEnabled(false);

		// The loader started here is stopped at the end of refreshInterfaceData.
		runLoader();
	}

	@Override
	protected void onResume(){

		super.onResume();

		// This only applies after settings was opened: if the login changed in the meantime, the
		// updater is flagged for reset and the screen closes. finish() does not return early, so
		// the three requests below are still sent.
		if(befPrefsAuthData != null && !befPrefsAuthData.equals(getUserLoginData())){
			Toast.makeText(this, getString(R.string.changed_login), Toast.LENGTH_LONG).show();

			if(scUpService != null){
				scUpService.needReset = true;
			}

			this.finish();
		}

		// These requests are sent on every resume, including the first one after onCreate, so data
		// is fetched again after returning from any child screen.
		sendServiceMethod("/service/getMobileDeviceAllParams", String.format("uid=%s", deviceUID));
		sendServiceMethod("/service/getMobileSchedules", String.format("uid=%s", deviceUID));
		sendServiceMethod("/service/getMobileDeviceAllCurrentParams", String.format("uid=%s", deviceUID));

		if(scUpService != null){
			scUpService.setPrefsHostName(preferences.getString("serveraddr", ""));
		}
	}

	@Override
	public void setScreenUpdaterParams(){
		// Registers the same three methods and uid with the updater service and activates the
		// device-menu set; nothing is registered when no device info was read.
		if(deviceInfo != null){

			scUpService.setServiceMethodParams("/service/getMobileDeviceAllParams", String.format("uid=%s", deviceUID));
			scUpService.setServiceMethodParams("/service/getMobileSchedules", String.format("uid=%s", deviceUID));
			scUpService.setServiceMethodParams("/service/getMobileDeviceAllCurrentParams", String.format("uid=%s", deviceUID));

			scUpService.setServicesActiveState(ServicesGlobals.DEVICEMENU_SERVICES);

			scUpService.setPrefsHostName(preferences.getString("serveraddr", ""));

			scUpService.updateResume();
		}
	}

	@Override
	public void processServiceData(Context context, String method, String data){

		// Dispatches on the service path. A parse error or a missing key ends handling of the
		// whole reply with a logged exception and keeps the earlier state.
		try {
			JSONObject jsonData = new JSONObject(data);

			if(method.equals("/service/getMobileDeviceAllCurrentParams")){

				// Version check: if the stored version equals the reply's version, the full
				// request is switched off in the updater, otherwise it is switched on; if no
				// version has been stored yet, nothing changes.
				if(jsonData.has("settingsParamsVer")){
					if(deviceVersions.containsKey("settingsParamsVer")){
						if(deviceVersions.get("settingsParamsVer").equals(jsonData.getString("settingsParamsVer"))){
							scUpService.setServiceActiveState("/service/getMobileDeviceAllParams", false);
						}else{
							scUpService.setServiceActiveState("/service/getMobileDeviceAllParams", true);
						}
					}
				}

				if(jsonData.has("editableParamsVer")){
					if(deviceVersions.containsKey("editableParamsVer")){
						if(deviceVersions.get("editableParamsVer").equals(jsonData.getString("editableParamsVer"))){
							scUpService.setServiceActiveState("/service/getMobileDeviceAllEditableParams", false);
						}else{
							scUpService.setServiceActiveState("/service/getMobileDeviceAllEditableParams", true);
						}
					}
				}

				// A changed edit counter can only switch editable params on, while an equal
				// counter keeps the state set by the block above.
				if(jsonData.has("currParamsEditsVer")){
					if(deviceVersions.containsKey("currParamsEditsVer")){
						if(!deviceVersions.get("currParamsEditsVer").equals(jsonData.getString("currParamsEditsVer"))){
							scUpService.setServiceActiveState("/service/getMobileDeviceAllEditableParams", true);
						}
					}
				}

				if(jsonData.has("editableParamsVer")){
					if(deviceVersions.containsKey("schedulesParamsVer")){
						if(deviceVersions.get("schedulesParamsVer").equals(jsonData.getString("editableParamsVer"))){
							scUpService.setServiceActiveState("/service/getMobileSchedules", false);
						}else{
							scUpService.setServiceActiveState("/service/getMobileSchedules", true);
						}
					}
				}

			}else if(method.equals("/service/getMobileDeviceAllParams")){
				if(jsonData != null){
					// JSONObject.get throws when a key is absent, so a reply without uid or data
					// ends in the catch rather than failing these checks.
					if(jsonData.get("uid") != null && jsonData.get("data") != null){
						// A new map is started so that sections missing from this reply disappear
						// from the menu.
						deviceParams = new SerializableSparseArray<ArrayList<ParamListItem>>();

						// data is read as a string and parsed again, so it may be a nested object
						// or its serialized text; its keys are param names.
						JSONObject tmpdata = new JSONObject(jsonData.getString("data"));

						if(jsonData.has("customLabels")){
							customLabels = jsonData.getJSONObject("customLabels");
						}

						Iterator<String> sections = tmpdata.keys();

						while(sections.hasNext()){
							String key = sections.next();

							// Non-object values are skipped, and so are entries without sec or
							// with a negative sec.
							if(tmpdata.get(key) instanceof JSONObject){
								JSONObject section = tmpdata.getJSONObject(key);

								int posSection = -1;

								if(section.has("sec")){
									posSection = section.getInt("sec");
								}

								if(posSection >= 0){
									ArrayList<ParamListItem> sectParams;

									// A section gets an empty list as soon as its sec is seen,
									// even if none of its entries has pos, so it still counts as
									// present when the menu buttons are enabled.
									if(deviceParams.indexOfKey(posSection) < 0){
										deviceParams.put(posSection, new ArrayList<ParamListItem>());
									}

									// Only entries that carry pos become list items.
									if(section.has("pos")){
										if(Arrays.asList(ServicesGlobals.DEVICE_WSTER_PARAMS).indexOf(key) != -1 && section.has("value")){
											wsterModes.put(posSection, (byte)section.getInt("value"));
										}

										section.getInt("pos");

										ParamListItem item = new ParamListItem(key, section, controllerId);

										sectParams = deviceParams.get(posSection);

										sectParams.add(item);

										// Reports each param's display value to the updater under
										// the param name; nothing is reported when the item has no
										// device param.
										if(scUpService != null){
											Param tmpParam = item.getDeviceParam();

											if(tmpParam != null){
												scUpService.checkParamChanged(key, tmpParam.getDisplayValue());
											}
										}

										deviceParams.put(posSection, sectParams);
									}

								}
							}
						}
						
						// Sorts each section's list in ascending order of numeric label; for
						// example, labels 7, 2, 5 become 2, 5, 7.
						for(int i = 0; i < deviceParams.size(); i++){
							Collections.sort(deviceParams.get(deviceParams.keyAt(i)), new Comparator<Object>(){
								@Override
								public int compare(Object arg0, Object arg1) {
									ParamListItem entry1 = (ParamListItem)arg0;
									ParamListItem entry2 = (ParamListItem)arg1;
									if (entry1.getLabel() > entry2.getLabel()) {
										return 1;
									} else if (entry1.getLabel() < entry2.getLabel()) {
										return -1;
									} else {
										return 0;
								      }
								}

							});
						}

						// The version is stored only after the data was parsed, so a later
						// current-params reply can switch this request off.
						if(jsonData.has("settingsParamsVer")){
							deviceVersions.put("settingsParamsVer", jsonData.getString("settingsParamsVer"));
						}

						refreshInterfaceData();
					}
				}

			}else if(method.equals("/service/getMobileSchedules")){
				// Parses data again instead of reusing jsonData; both hold the same content.
				schedules = new JSONObject(data);

				ArrayList<String> scheduleKeys = new ArrayList<String>();

				if(schedules != null){
					// Collects the template keys of every section into one flat list, keeping
					// duplicates that appear in more than one section.
					if(schedules.get("schedules") != null){
						JSONObject sdata = schedules.getJSONObject("schedules");
						if(sdata != null){
							Iterator<String> sections = sdata.keys();

							while(sections.hasNext()){
								String section = sections.next();

								// A section value that is not an object throws and abandons the
								// rest of this reply, including the version and key updates below.
								JSONObject template = sdata.getJSONObject(section);

								if(template != null){
									if(template.keys().hasNext()){
										Iterator<String> templateKeys = template.keys();

										while(templateKeys.hasNext()){
											String tmplKey = templateKeys.next();
											scheduleKeys.add(tmplKey);
										}
									}
								}
							}
						}

						if(schedules.has("schedulesParamsVer")){
							deviceVersions.put("schedulesParamsVer", jsonData.getString("schedulesParamsVer"));
						}
					}

				}

				// The updater receives the key list only when it reports the list as new.
				if(scUpService != null){
					if(scUpService.isScheduleKeysNew(scheduleKeys)){
						scUpService.setScheduleKeys(scheduleKeys);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the category subsets from deviceParams. For each category, the candidate section
	 * numbers in ServicesGlobals are checked in order and the matching ones are collected. A
	 * button is enabled with no overlay only if at least one section matched; otherwise it is
	 * covered with a colored overlay and disabled. For example, if THERMOSTATS_SECTIONS lists 1
	 * and 3 and only section 3 is present, thermostatSections becomes [3].
	 */
	private void refreshInterfaceData() {
		thermostatSections = null;
		cwuSections = null;
		circuitsSections = null;
		boilerParams = null;
		thermostatsParams = null;
		cwuParams = null;
		circuitsParams = null;

		// Disabling every button first ensures that a category with no matching section stays off.
		menuThermostats.setEnabled(false);
		menuCWU.setEnabled(false);
		menuCircuits.setEnabled(false);
		menuBoiler.setEnabled(false);

		for(int i:ServicesGlobals.THERMOSTATS_SECTIONS){
			if(deviceParams.indexOfKey(i) >= 0){
				// The category maps were reset above, so only this call's sections go in.
				if(thermostatsParams == null || thermostatSections == null){
					thermostatsParams = new SerializableSparseArray<ArrayList<ParamListItem>>();
					thermostatSections = new ArrayList<Integer>();
				}

				thermostatSections.add(i);
				thermostatsParams.put(i, deviceParams.get(i));
			}
		}

		if(thermostatsParams == null || thermostatsParams.size() <= 0){
			menuThermostats.setForeground(new ColorDrawable(getResources().getColor(R.color.activity_devicemenu_disabled_row_background)));

			menuThermostats.setEnabled(false);
		}else{
			menuThermostats.setForeground(null);
			menuThermostats.setEnabled(true);
		}

		for(int i:ServicesGlobals.CWU_SECTIONS){
			if(deviceParams.indexOfKey(i) >= 0){
				if(cwuParams == null || cwuSections == null){
					cwuParams = new SerializableSparseArray<ArrayList<ParamListItem>>();
					cwuSections = new ArrayList<Integer>();
				}

				cwuSections.add(i);
				cwuParams.put(i, deviceParams.get(i));
			}
		}

		if(cwuParams == null || cwuParams.size() <= 0){
			menuCWU.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));

			menuCWU.setEnabled(false);
		}else{
			menuCWU.setForeground(null);
			menuCWU.setEnabled(true);
		}

		for(int i:ServicesGlobals.CIRCUITS_SECTIONS){
			if(deviceParams.indexOfKey(i) >= 0){
				if(circuitsParams == null || circuitsSections == null){
					circuitsParams = new SerializableSparseArray<ArrayList<ParamListItem>>();
					circuitsSections = new ArrayList<Integer>();
				}

				circuitsSections.add(i);
				circuitsParams.put(i, deviceParams.get(i));
			}
		}

		if(circuitsParams == null || circuitsParams.size() <= 0){
			menuCircuits.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));
			
			menuCircuits.setEnabled(false);
		}else{
			menuCircuits.setForeground(null);
			menuCircuits.setEnabled(true);
		}

		for(int i:ServicesGlobals.BOILER_SECTIONS){
			if(deviceParams.indexOfKey(i) >= 0){
				if(boilerParams == null || boilerSections == null){
					boilerParams = new SerializableSparseArray<ArrayList<ParamListItem>>();
					boilerSections = new ArrayList<Integer>();
				}

				boilerSections.add(i);
				boilerParams.put(i, deviceParams.get(i));
			}
		}

		if(boilerParams == null || boilerParams.size() <= 0){
			menuBoiler.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));
			
			menuBoiler.setEnabled(false);
		}else{
			menuBoiler.setForeground(null);
			menuBoiler.setEnabled(true);
		}

		stopLoader();
	}

	@Override
	public void onClick(View v) {
		// Settings saves the login before opening so that onResume can detect a change, and alarms
		// passes only the UID; each category row starts the parameters screen for a result.
		if (v.getId() == R.id.menuSettings) {
			befPrefsAuthData = getUserLoginData();
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.menuBack) {
			onBackPressed();
		}else if (v.getId() == R.id.menuAlarms) {
			Intent intent = new Intent(this, DeviceAlarmsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("deviceUID", deviceUID);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Bundle bundle = new Bundle();

			Intent intent = new Intent(this, ParamsViewActivity.class);

			// Each category sends its sections, params, UID, title and schedules; thermostats and
			// circuits also send panel names and controller type, and circuits and boiler also
			// send ster_modes.
			switch (v.getId()) {
			case R.id.menuThermostats:
				bundle.putIntegerArrayList("view_sections", thermostatSections);
				bundle.putSerializable("view_data", thermostatsParams);
				bundle.putString("deviceUID", deviceUID);
				bundle.putInt("title", R.string.btn_thermostats);
				if(schedules != null){
					bundle.putString("schedules", schedules.toString());
				}
				if(panelsNames != null){
					bundle.putString("panels_names", panelsNames.toString());
				}

				bundle.putInt("controller_type", controllerType);

				break;

			case R.id.menuCWU:
				bundle.putIntegerArrayList("view_sections", cwuSections);
				bundle.putSerializable("view_data", cwuParams);
				bundle.putString("deviceUID", deviceUID);
				bundle.putInt("title", R.string.btn_cwu);
				if(schedules != null){
					bundle.putString("schedules", schedules.toString());
				}
				break;

			case R.id.menuCircuits:
				bundle.putIntegerArrayList("view_sections", circuitsSections);
				bundle.putSerializable("view_data", circuitsParams);
				bundle.putSerializable("ster_modes", wsterModes);
				bundle.putString("deviceUID", deviceUID);
				bundle.putInt("title", R.string.btn_circuits);
				if(schedules != null){
					bundle.putString("schedules", schedules.toString());
				}
				if(panelsNames != null){
					bundle.putString("panels_names", panelsNames.toString());
				}

				bundle.putInt("controller_type", controllerType);

				break;

			case R.id.menuBoiler:
				bundle.putIntegerArrayList("view_sections", boilerSections);
				bundle.putSerializable("view_data", boilerParams);
				bundle.putSerializable("ster_modes", wsterModes);
				bundle.putString("deviceUID", deviceUID);
				bundle.putInt("title", R.string.btn_boiler);
				if(schedules != null){
					bundle.putString("schedules", schedules.toString());
				}
				break;

			default:
				break;
			}

			// customLabels comes from the last params reply that had one and is sent for every
			// category.
			if(customLabels != null){
				bundle.putString("customLabels", customLabels.toString());
			}


			intent.putExtras(bundle);
			// The result comes back in onActivityResult with PARAMSVIEW_RESULT_CODE.
			startActivityForResult(intent, PARAMSVIEW_RESULT_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Edits are applied only when the parameters screen returned RESULT_OK with data_change
		// set to true.
		if(requestCode == PARAMSVIEW_RESULT_CODE && resultCode == Activity.RESULT_OK){
			if(data.getBooleanExtra("data_change", false)){
				Bundle bundle = data.getExtras();

				if(bundle != null){
					if(bundle.containsKey("params_data")){
						// Unchecked cast: params_data must be a SparseArray of ParamListItem lists
						// keyed by section number.
						SparseArray<ArrayList<ParamListItem>> newParams = (SparseArray<ArrayList<ParamListItem>>)bundle.get("params_data");

						if(newParams != null){
							// only sections already known to this device are replaced
							for(int i = 0; i < newParams.size(); i++){
								if(deviceParams.indexOfKey(newParams.keyAt(i)) >= 0){
									deviceParams.remove(newParams.keyAt(i));
									deviceParams.put(newParams.keyAt(i), newParams.get(newParams.keyAt(i)));
								}
							}

							// Rebuilds the category subsets and button states from the updated
							// map.
							refreshInterfaceData();
						}
					}
				}
			}
		}
	}

	private String getCustomLabel(int id) {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Whether back comes from the button or the system, RESULT_OK with an empty intent is set
		// before the activity closes.
		setReturnData();
		super.onBackPressed();
	}

	private void setReturnData(){
		setResult(Activity.RESULT_OK, new Intent());
	}
}
