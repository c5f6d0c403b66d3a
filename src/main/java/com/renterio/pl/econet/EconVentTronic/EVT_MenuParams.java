package com.renterio.pl.econet.EconVentTronic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.pl.econet.EconetParentActivity;
import com.renterio.pl.econet.EcosrvService;
import com.renterio.pl.econet.IActivityEdit;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.LastTry.ScheduleActivity;
import com.renterio.pl.econet.ServiceMethod;
import com.renterio.pl.econet.ViewEditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//TODO sprawdzic reszte sekcji, czy sie dobrze ladują i wyswietlaja
public class EVT_MenuParams extends EconetParentActivity implements IActivityEdit, View.OnClickListener
{
  /**
   * Properties
   */
  private ListView lvParams;

  private HashMap<String, EVT_EditableParam> editableParamsMap;

  // SCHEDULES
  private static int SCHEDULE_RESULT_CODE = 1;

  private EVT_SchedulesData schedulesData;
  public EVT_SchedulesData getSchedulesData() { return schedulesData; }

  /***
   * I want to show RMDetails options in tabs
   * Put "title" elements to List<String> optionsNames.
   * Create Tab and put it on TabLayout, when onSelected listener is fired, I have to use selected Tab.getPosition in JsonObject[index].
   * Property selectedOptionIndex is index of selected JsonObject, below Tabs.
   * Elements data array in this JsonObject is shown below as ListView again.
   */
  private JSONArray optionsData;
  public JSONArray getOptionsData() { return optionsData; }
  private JSONArray optionsCurrentValues;
  public JSONArray getOptionsCurrentValues() { return optionsCurrentValues; }
  private List<String> optionsNames;
  private int selectedOptionIndex; // index of selected option tab

  private TabLayout tabLayout;

  /* views */
  private TextView tvTitle;
  LinearLayout layTabs;

  private JSONArray wholeStructure = null;
  private JSONArray wholeCurr = null;
  private ArrayAdapter tabsAdapter;
  /**
   * End of properties
   */

  private ParamsMenuAdapter paramsAdapter;

  private String sectionTitle = null;
  private int sectionIndex = -1;
  private String deviceUID = null;

  protected HashMap<String, String> deviceVersionsCopy =  new HashMap<String, String>();

  public boolean hasEditParam(String key)
  {
    if (editableParamsMap != null)
    {
      return editableParamsMap.containsKey(key);
    }
    return false;
  }

  public EVT_EditableParam getEditableParam(String key)
  {
    return editableParamsMap.get(key);
  }

  @Override
  public void setScreenUpdaterParams()
  {
    scUpService.updateResume();
    if (paramsAdapter != null)
    {
      paramsAdapter.setInEditionHashmap(scUpService.getInEditionHashmap());
      paramsAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void processServiceData(Context context, String methodName, String json_response)
  {
    JSONObject jObj = null;
    try
    {
      jObj = new JSONObject(json_response);
      if (jObj != null)
      {
        if (methodName.equals("/service/getETMobileMenuStructure"))
        {
          if (jObj.has("menuSettingsVer") && (jObj.getInt("menuSettingsVer") != -1))
          {
            if(jObj.has("data"))
            {
              try
              {
                JSONArray ja = jObj.getJSONArray("data");
                optionsData = null;
                for(int idx = 0; idx < ja.length(); idx++) {
                  JSONObject jo = ja.getJSONObject(idx);
                  // Sections are matched by trimmed title, not by index. If a section is renamed
                  // on the device, optionsData stays null and the activity closes below.
                  // sectionTitle is null when the bundle carried no title, and this line then
                  // throws a NullPointerException.
                  if(jo.has("title") && sectionTitle.trim().equals(jo.getString("title").trim()))
                  {
                    if(jo.has("options")) {
                      optionsData = jo.getJSONArray("options");
                    }
                    sectionIndex = idx;
                    break;
                  }
                }
                wholeStructure = ja;
                deviceVersions.put("menuSettingsVer", jObj.getString("menuSettingsVer"));

                //wywal komunikat, wyjdz z sekcji
                if(optionsData == null){
                  Toast.makeText(this, getString(R.string.evt_menu_struct_removed), Toast.LENGTH_LONG).show();
                  onBackPressed();
                  return;
                }

                // The old current values belong to the previous structure, so they are dropped
                // until the next getETMobileMenuCurrParams poll refills them.
                optionsCurrentValues = null;
                //wywal komuniakt, ze sie zaktualizyowalo poprawnie
                Toast.makeText(this, getString(R.string.evt_menu_struct_updated), Toast.LENGTH_LONG).show();
                updateParamsList(true);
              }
              catch(JSONException ex)
              {
                // The version is still recorded after a parse failure. Because it was not -1, the
                // structure poll is not retriggered for this version.
                deviceVersions.put("menuSettingsVer", jObj.getString("menuSettingsVer"));
              }
            }
          }
        }
        else if (methodName.equals("/service/getETMobileMenuCurrParams"))
        {
          // Current values are ignored until a section has been located, because a sectionIndex of
          // -1 cannot index "curr".
          if (jObj.has("curr") && (sectionIndex != -1))
          {
            if (jObj.has("menuSettingsVer"))
            {
              if (deviceVersions.containsKey("menuSettingsVer") && deviceVersions.get("menuSettingsVer").equals(jObj.getString("menuSettingsVer")))
              {
                scUpService.setServiceActiveState("/service/getETMobileMenuStructure", false);
                // The "curr" array is indexed by the section's position in the structure, so
                // sectionIndex must refer to the same structure version; it is used only when
                // menuSettingsVer matches the stored one.
                optionsCurrentValues = jObj.getJSONArray("curr").getJSONArray(sectionIndex);
                updateParamsList(false);
                wholeCurr = jObj.getJSONArray("curr");
                stopLoader();
              }
              else
              {
                // Storing "-1" marks the structure as stale until getETMobileMenuStructure
                // succeeds and overwrites it. The structure poll stays active until
                // then.
                deviceVersions.put("menuSettingsVer", "-1");
                scUpService.setServiceActiveState("/service/getETMobileMenuStructure", true);
              }
            }

            if(jObj.has("menuEditableParamsVer"))
            {
              if(deviceVersions.containsKey("menuEditableParamsVer") && deviceVersions.get("menuEditableParamsVer").equals(jObj.getString("menuEditableParamsVer")))
              {
                scUpService.setServiceActiveState("/service/getETMobileMenuEditParams", false);
              }
              else
              {
                scUpService.setServiceActiveState("/service/getETMobileMenuEditParams", true);
              }
            }

            //menuSchedulesStatusVer
            if(jObj.has("menuSchedulesStatusVer"))
            {
              try
              {
                if (deviceVersions.containsKey("menuSchedulesStatusVer") && deviceVersions.get("menuSchedulesStatusVer").equals(jObj.getString("menuSchedulesStatusVer")))
                {
                  scUpService.setServiceActiveState("/service/getETMobileSchedulesState", false);
                }
                else
                {
                  scUpService.setServiceActiveState("/service/getETMobileSchedulesState", true);
                }
              }
              catch(Exception e){
                e.printStackTrace();
              }
            }

            //menuSchedulesValuesVer
            if(jObj.has("menuSchedulesValuesVer"))
            {
              //jesli uda sie pobrac wartosci to powinny sie zmienic im stany canBeEdited
              if (deviceVersions.containsKey("menuSchedulesValuesVer") && deviceVersions.get("menuSchedulesValuesVer").equals(jObj.getString("menuSchedulesValuesVer")))
              {
                scUpService.setServiceActiveState("/service/getETMobileSchedulesValues", false);
              }
              else
              {
                scUpService.setServiceActiveState("/service/getETMobileSchedulesValues", true);
              }

              // The "harm_<index>" keys are compared against the in-edition values on every poll,
              // so edits that conflict with fresh device data are flagged in red.
              checkSchedulesEditStates();
            }
          }
        }
        else if(methodName.equals("/service/getETMobileMenuEditParams"))
        {
          if(jObj.has("data") && jObj.has("editableParamsVer") && jObj.getInt("editableParamsVer") != -1)
          {
            JSONObject editableParams = jObj.getJSONObject("data");
            // The version is stored before the comparison below, so a response that was skipped
            // still counts as seen, and the current-values check switches its poll off.
            deviceVersions.put("menuEditableParamsVer", jObj.getString("editableParamsVer"));
            // do not parse if whole section json is older (whole section is newer, because it is poolled/refreshed first)
            if(editableParams != null && Integer.parseInt(deviceVersions.get("menuEditableParamsVer")) > Integer.parseInt(deviceVersions.get("menuSettingsVer")))
            {
              updateEditableParams(editableParams);
            }
          }
        }
        else if(methodName.equals("/service/getETMobileSchedulesEditSett"))
        {
          if(jObj.has("settings"))
          {
            JSONObject settObj = jObj.getJSONObject("settings");
            schedulesData.parseSchedulesEditSettings(settObj);
            if(scUpService != null) {
              scUpService.setServiceActiveState("/service/getETMobileSchedulesEditSett", false);
            }
          }
        }
        else if(methodName.equals("/service/getETMobileSchedulesValues"))
        {

          if(jObj.has("ver") && jObj.has("values"))
          {
            String schedulesVer = jObj.getString("ver");
            JSONObject valuesObj = jObj.getJSONObject("values");

            schedulesData.parseSchedulesValues(valuesObj);
            checkSchedulesEditStates();
            // The version is recorded only after parsing succeeded, so a JSONException above
            // leaves the poll active on the next round.
            deviceVersions.put("menuSchedulesValuesVer", schedulesVer);

          }
        }
        else if(methodName.equals("/service/getETMobileSchedulesState"))
        {
          if(jObj.has("active") && jObj.has("enable") && jObj.has("ver"))
          {
            JSONObject activeObj = jObj.getJSONObject("active");
            JSONObject enableObj = jObj.getJSONObject("enable");
            String schedulesVer = jObj.getString("ver");

            schedulesData.parseSchedulesState(activeObj, enableObj);
            deviceVersions.put("menuSchedulesStatusVer", schedulesVer);

          }
        }

        // A structure marked stale ("-1", also when read back from JSON or a Bundle) skips this.
        if(scUpService != null && (deviceVersions.containsKey("menuSettingsVer") && !deviceVersions.get("menuSettingsVer").equals("-1")))
        {
          paramsAdapter.setInEditionHashmap(scUpService.getInEditionHashmap());
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Schedule keys are "harm_" followed by the position in schedulesValues: for example, the third
   * schedule is "harm_2". onActivityResult and the list click must use the same scheme.
   */
  private void checkSchedulesEditStates()
  {
    //aktualizuj stany skojarzone z polami - zeby zaznaczylo na czerwono
    for(int i = 0; i < schedulesData.schedulesValues.size(); i++)
    {
      String schedVal = schedulesData.schedulesValues.get(i).toString();
      String key = "harm_" + i;
      scUpService.checkParamChanged(key, schedVal);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The loader is stopped below only if the bundle already supplied both the structure and
    // the current values. Otherwise it is stopped on the first matching current-values poll in
    // processServiceData.
    runLoader();
    setContentView(R.layout.activity_viewparams);
    loadInfoOptions();

    lvParams = (ListView) findViewById(R.id.lvParams);
    tvTitle = (TextView) findViewById(R.id.tvParamsTitle);

    tabLayout = (TabLayout) findViewById(R.id.tlSubSections);
    layTabs = (LinearLayout) findViewById(R.id.layModesTabs);

    findViewById(R.id.menuBack).setOnClickListener(this);

    Bundle bundle = getIntent().getExtras();
    // getExtras() is null when the activity is started without extras, and this line then throws.
    // Callers must always pass at least one extra.
    if (bundle.containsKey("deviceUID"))
    {
      deviceUID = bundle.getString("deviceUID");
    }

    if(bundle.containsKey("sectionIndex"))
    {
      sectionIndex = bundle.getInt("sectionIndex");
    }

    if(bundle.containsKey("deviceVersions"))
    {
      deviceVersions = (HashMap<String, String>)bundle.getSerializable("deviceVersions");
      // This snapshot of the incoming versions lets setResultIntent return only the data whose
      // versions changed while this screen was open.
      deviceVersionsCopy = new HashMap<String, String>(deviceVersions);
    }

    //bootstrap data w postaci JSONObject section in sections
    if(bundle.containsKey("sectionData"))
    {
      try
      {
        JSONObject section = new JSONObject(bundle.getString("sectionData"));
        if(section.has("title")) // TODO - do zamiany zeby bylo id, a nie title!
        {
          sectionTitle = section.getString("title");
        }

        if(section.has("options"))
        {
          optionsData = section.getJSONArray("options");
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }


    if (bundle.containsKey("currentValues"))
    {
      try
      {
        optionsCurrentValues = new JSONArray(bundle.getString("currentValues"));
        if(optionsData != null && optionsCurrentValues != null)
        {
          stopLoader();
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    if(bundle.containsKey("editableValues"))
    {
      editableParamsMap = (HashMap<String, EVT_EditableParam>) bundle.getSerializable("editableValues");
    }

    if(bundle.containsKey("schedulesData"))
    {
      schedulesData = bundle.getParcelable("schedulesData");
    }
    else
    {
      schedulesData = new EVT_SchedulesData();
    }

    // This builds the adapter and the tabs from the bootstrap data. optionsData must be non-null
    // here, because updateOptions reads its length.
    updateParamsList(true);
  }



  private void updateEditableParams(JSONObject editableParams)
  {
    // The map is replaced rather than merged, so keys missing from the response disappear from the
    // editable set.
    editableParamsMap = new HashMap<String, EVT_EditableParam>();
    if(editableParams != null)
    {
      try
      {
        Iterator<String> keys = editableParams.keys();
        String key;
        while( keys.hasNext() )
        {
          key = keys.next();
          JSONObject paramJson = editableParams.getJSONObject(key);
          // parse throws for an entry without "value"; such an entry is skipped, not the rest.
          EVT_EditableParam epm = paramJson.has("value") ? EVT_EditableParam.parse(paramJson) : null;
          if(epm != null)
          {
            editableParamsMap.put(key, epm);
          }

          // inform scrupdateservice about params value changes while editing - to mark it as red,
          // User comes back to params list after edition of editabless and at this point
          // his changes crashed with some actual values from session polling.
          // So there are actual editable params and service poll, we have to compare them.
          // epm is null when parse rejects the JSON; such an entry has no value to compare.
          if(scUpService != null && epm != null){
            scUpService.checkParamChanged(epm.getName(), epm.getDisplayValue());
          }
        }
      }
      catch (JSONException e)  {
        e.printStackTrace();
      }
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // A schedule saved in ScheduleActivity (RESULT_OK) is marked as in edition.
    if (requestCode == SCHEDULE_RESULT_CODE && resultCode == RESULT_OK)
    {
      // A missing "harmIndex" falls back to -1 and is ignored.
      int harmIdx = data.getIntExtra("harmIndex", -1);
      if (harmIdx >= 0)
      {
        String key = "harm_" + harmIdx;
        String newValue = data.getStringExtra("harmValue");

        scUpService.setEditParam(key, newValue);
      }
    }
  }

  /**
   * Get options objects from RMDetails object.
   *
   */
  private void updateOptions()
  {
    try
    {
      optionsNames = new ArrayList<>();
      for (int i = 0; i < optionsData.length(); i++)
      {
        if (optionsData.getJSONObject(i).has("title"))
        {
          optionsNames.add(optionsData.getJSONObject(i).getString("title"));
        }
        else
        {
          optionsNames.add("Section " + i);
        }
      }

      // Tabs are shown only for two or more options; a single option is shown as a plain title, and
      // an empty options array leaves the title empty.
      if (optionsData.length() > 1)
      {
        initializeTabs(optionsNames);

        tvTitle.setVisibility(View.GONE);
        layTabs.setVisibility(View.VISIBLE);
      }
      else
      {
        layTabs.setVisibility(View.GONE);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(optionsNames.isEmpty() ? "" : optionsNames.get(0));
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void saveDevEditData(String paramName, String paramValue, int paramIndex, String originalValue,
                              String remoteParamKey, String remoteParamName)
  {
    // Unchanged values send nothing to the device.
    if (!paramValue.equals(originalValue))
    {
      ServiceMethod devMethod;

      // Key selection follows a precedence order: remoteParamKey goes to setMobileRmCurrNewParam,
      // otherwise remoteParamName is used, and paramName is the fallback. Values are formatted
      // into the query unencoded.
      if(remoteParamKey != null && remoteParamKey.length() > 0)
      {
        devMethod = new ServiceMethod("/service/setMobileRmCurrNewParam",
            String.format("uid=%s&newParamKey=%s&newParamValue=%s", deviceUID,
                remoteParamKey, paramValue));
      }
      else if(remoteParamName != null && remoteParamName.length() > 0)
      {
        devMethod = new ServiceMethod("/service/setMobileNewParam",
            String.format("uid=%s&newParamName=%s&newParamValue=%s", deviceUID,
                remoteParamName, paramValue));
      }
      else
      {
        devMethod = new ServiceMethod("/service/setMobileNewParam",
            String.format("uid=%s&newParamName=%s&newParamValue=%s", deviceUID,
                paramName, paramValue));
      }

      Intent serviceIntent = new Intent(this, EcosrvService.class);
      serviceIntent.putExtra("DEV_METHOD", devMethod);
      serviceIntent.putExtra("AUTH_STRING", getAuthData());
      serviceIntent.putExtra("HOST", preferences.getString("serveraddr", ""));
      startService(serviceIntent);

      if(scUpService != null)
      {
        // The value is stored as in-edition so the list shows it until the device reports it back.
        scUpService.setEditParam(paramName, paramValue);
      }

      updateParamsList(false);
    }
  }

  /*
   * Update ListView with parameters chosen in selectedOptionIndex.
   * This update only last ListView, not Tab topical ListView.
   */
  private void updateParamsList(boolean updateMenu)
  {
    // The adapter and the click listener are created only once; later calls just refresh the list.
    if(paramsAdapter == null)
    {
      paramsAdapter = new ParamsMenuAdapter(EVT_MenuParams.this, deviceUID, R.layout.deviceparam_listrow);
      lvParams.setAdapter(paramsAdapter);

      lvParams.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
          // some list items can open schedule editor (they must have "harm" key)
          // these items have another behavior on item click listener
          if(paramsAdapter.isScheduleNavigationEnabled(position))
          {
            try
            {
              // if item has "harm"
              JSONObject pObj = optionsData.getJSONObject(selectedOptionIndex).getJSONArray("params").getJSONObject(position);
              int harmIndex = pObj.getInt("harm");
              
              // and it is enabled
              if(schedulesData.isScheduleEnabled(harmIndex))
              {
                // and all data about him is loaded
                if(schedulesData.containsAllDataAbout(harmIndex))
                {
                  // we can start schedule editor activity
                  Intent intent = new Intent(EVT_MenuParams.this, ScheduleActivity.class);
                  intent.putExtra("deviceUID", deviceUID);
                  intent.putExtra("harmIndex", harmIndex);
                  intent.putExtra("editSettings", schedulesData.getEditSettings(harmIndex).toString());
                  intent.putExtra("values", schedulesData.getValues(harmIndex).toString());
                  startActivityForResult(intent, SCHEDULE_RESULT_CODE);
                }
              }
            }
            catch(JSONException e){
              return;
            }
          }
          else // for another (non harm) elements a usual way of editing should be shown
          {
            ParamsMenuAdapter.ParamViewHolder pvh = (ParamsMenuAdapter.ParamViewHolder) view.getTag();

            // A read-only row (no editable param for its key, or no map yet) opens no editor.
            if (!hasEditParam(pvh.ed_key))
            {
              return;
            }
            EVT_EditableParam param = editableParamsMap.get(pvh.ed_key);

            String[] additionalData = param.getValuesLabels();

            ViewEditDialog veDialog = new ViewEditDialog(
                 (pvh.tvName.getText() != "") ? pvh.tvName.getText().toString() : "---",
                  EVT_MenuParams.this, param.getName(), param, position, additionalData, null);

            veDialog.show();
          }
        }
      });
    }

    if (updateMenu)
    {
      try
      {
        updateOptions();
        // Rebuilding the menu always reselects the first option in the adapter, but
        // selectedOptionIndex keeps the old tab position.
        paramsAdapter.selectOption(0);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    paramsAdapter.notifyDataSetChanged();
  }

  private void initializeTabs(List<String> list)
  {
    // The tabs are cleared first so that repeated structure updates do not duplicate them.
    tabLayout = (TabLayout) findViewById(R.id.tlSubSections);
    tabLayout.removeAllTabs();

    for (String option : list)
    {
      tabLayout.addTab(tabLayout.newTab().setText(option));
    }

    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
    {
      @Override
      public void onTabSelected(TabLayout.Tab tab)
      {
        try
        {
          selectedOptionIndex = tab.getPosition();
          paramsAdapter.selectOption(selectedOptionIndex);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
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

  private void setResultIntent()
  {
    Intent resultIntent = new Intent();

    HashMap<String, String> resultVersions = new HashMap<String, String>();

    if(!deviceVersions.isEmpty())
    {
      // The structure and its version are returned together only when a new structure was fetched
      // on this screen.
      if(wholeStructure != null)
      {
        resultVersions.put("menuSettingsVer", deviceVersions.get("menuSettingsVer"));
        resultIntent.putExtra("wholeStructure", wholeStructure.toString());
      }

      if(deviceVersions.containsKey("menuEditableParamsVer") && editableParamsMap != null &&
          (!deviceVersionsCopy.containsKey("menuEditableParamsVer") || !deviceVersions.get("menuEditableParamsVer").equals(deviceVersionsCopy.get("menuEditableParamsVer"))))
      {
        resultVersions.put("menuEditableParamsVer", deviceVersions.get("menuEditableParamsVer"));
        resultIntent.putExtra("wholeEditable", editableParamsMap);
      }

      // Current values are returned whenever any were polled, without a version entry.
      if(wholeCurr != null)
      {
        resultIntent.putExtra("wholeCurr", wholeCurr.toString());
      }

      // Schedules are returned only if both schedule versions are known and at least one of them
      // differs from the snapshot taken on entry.
      if(deviceVersions.containsKey("menuSchedulesValuesVer") && deviceVersions.containsKey("menuSchedulesStatusVer") &&
          (!deviceVersionsCopy.containsKey("menuSchedulesValuesVer") || !deviceVersionsCopy.containsKey("menuSchedulesStatusVer") ||
              !deviceVersions.get("menuSchedulesValuesVer").equals(deviceVersionsCopy.get("menuSchedulesValuesVer")) ||
              !deviceVersions.get("menuSchedulesStatusVer").equals(deviceVersionsCopy.get("menuSchedulesStatusVer"))))
      {
        resultVersions.put("menuSchedulesValuesVer", deviceVersions.get("menuSchedulesValuesVer"));
        resultVersions.put("menuSchedulesStatusVer", deviceVersions.get("menuSchedulesStatusVer"));
        resultIntent.putExtra("wholeSchedules", schedulesData);
      }

      if(!resultVersions.isEmpty())
      {
        resultIntent.putExtra("resultVersions", resultVersions);
      }
    }

    // The result is always RESULT_OK. With no changes, resultVersions is left out and the caller
    // keeps its own data.
    setResult(Activity.RESULT_OK, resultIntent);
  }

  @Override
  public void onBackPressed() {
    setResultIntent();
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.menuBack:
        onBackPressed();
        break;
    }
  }
}
