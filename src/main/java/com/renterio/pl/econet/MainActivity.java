/*
 * Shows the device list screen. The updater service from the parent activity, scUpService, is
 * given the device-list query. Each device reply comes into processServiceData, which turns the
 * devices array into a list of JSON strings with active or blocked entries moved to the front.
 * That list feeds deviceAdapterData, which the Active/All filter rebuilds after each tap and each
 * reply. Tapping a row passes its JSON to a device screen chosen from its text, and the filter
 * rows stay disabled until the first device reply arrives.
 */
package com.renterio.pl.econet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.renterio.pl.econet.EcoMax.EcoMaxDeviceActivity;
import com.renterio.pl.econet.EconVentTronic.EVT_DeviceActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Glowny ekran aplikacji. Wyswietla liste urzadzen.
 *
 */
public class MainActivity extends EconetParentActivity implements View.OnClickListener{
	
	/**
	 * Which subset of devices is listed; onCreate starts it at All.
	 */
	enum FilterState{
		Active,
		All
	}
		
	/**
	 * Full, ordered list of device JSON strings from the last device reply; null until the first
	 * one arrives.
	 */
	List<String> devices;
	ListView lvMainDevices;
	ImageButton logoutButton;
	
	DevicesArrayAdapter devAdapter;
	/**
	 * The adapter holds this list by reference, so the filters clear and refill it in place and
	 * then call notifyDataSetChanged instead of replacing it.
	 */
	List<String> deviceAdapterData;
	 
	RadioButton ivFilterActive;	// RadioButton Active
	RadioButton ivFilterAll;	// RadioButton All
	LinearLayout layFilterActive; // Linearlayout for Active filter
	LinearLayout layFilterAll; // Linearlayout for All filter
	
	/**
	 * Reapplied by handleSelectedFilter after every refresh, so the user's choice survives
	 * updates.
	 */
	FilterState selectedFilter;
	
	/** Initializator activity. Tworzy UI. 
	 * ({@inheritDoc}) */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        loadInfoOptions();
        
        // Created before the loader starts, so processServiceData has a list to fill when the
        // first reply comes.
        deviceAdapterData = new ArrayList<String>();
        
        layFilterActive = (LinearLayout) findViewById(R.id.layFilterActive);
        layFilterActive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				handleActiveSelection();
			}
		});
        
        layFilterAll = (LinearLayout) findViewById(R.id.layFilterAll);
        layFilterAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				handleAllSelection();
			}
		});
        
        ivFilterActive = (RadioButton) findViewById(R.id.ivActive);
        ivFilterAll = (RadioButton) findViewById(R.id.ivAll);
        
        selectedFilter = FilterState.All;        
        
        logoutButton = (ImageButton)findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(this);        
        lvMainDevices = (ListView) findViewById(R.id.lvMainDevices);
        lvMainDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View view, int pos, long id) {
				 // Each item is a device's raw JSON string, which is passed on unchanged.
				 String selectedFromList = (String) adp.getItemAtPosition(pos);
				 
				 openDevice(selectedFromList);				 
			}
		});
        
        runLoader();        
        checkStartupInfo();
        
        // Filtry dostepne dopiero po wczytaniu listy urzadzen
        layFilterActive.setEnabled(false);
        layFilterAll.setEnabled(false);
    }

	/** Wywolanie w zaleznosci od wybranego filtra. */
	private void handleSelectedFilter() {
		if(selectedFilter == FilterState.All){
			handleAllSelection();			
		}else if (selectedFilter == FilterState.Active){
			handleActiveSelection();						
		}
	}
	
	/** Wywolanie po wybraniu opcji All - filtr wszystkich urzadzen. */
	private void handleAllSelection() {
		selectedFilter = FilterState.All;
		ivFilterAll.setChecked(true);
		ivFilterActive.setChecked(false);
		
		deviceAdapterData.clear();
		deviceAdapterData.addAll(devices);
		devAdapter.notifyDataSetChanged();
	}

	/** Wywolanie dla wybranego filtru - aktywne. */
	private void handleActiveSelection() {
		selectedFilter = FilterState.Active;
		ivFilterAll.setChecked(false);
		ivFilterActive.setChecked(true);
		
		deviceAdapterData.clear();
		if(devices != null){
			for(String device : devices){
				// This is a plain substring test on the JSON text, so a record counts as active
				// when the quoted word active appears anywhere in it, for example as a status
				// value.
				if(device.contains("\"active\"") || device.contains("'active'")){
					deviceAdapterData.add(device);
				}
			}
		}
		if(devAdapter != null)
			devAdapter.notifyDataSetChanged();
	}
	
	
	/** Ustawiamy parametry dla serwisu-timera.
	 */
	@Override
	public void setScreenUpdaterParams() {
		// Requests active, inactive and blocked devices with active ones first, page 0, with no
		// type, uid or product filter.
		scUpService.setServiceMethodParams("/service/getMobileDevices", "active=true&notactive=true&blocked=true&activefirst=true&deviceType=&uid=&prodId=&page=0");
		
		if(scUpService != null)
			scUpService.setServicesActiveState(ServicesGlobals.MAIN_SERVICES);
		
		scUpService.updateResume();
		
		setUpdateServiceCredentials();
	}

	/**
	 * Przetworzenie danych serwisu cyklicznego. Zamiana rekordow urzadzen z serwisu na liste,
	 * urzadzenia aktywne i zablokowane na poczatku.
	 * 
	 * @param context
	 * @param serviceName
	 * @param jsonDataStr - dane otrzymane z serwisu
	 */
	@Override
	public void processServiceData(Context context, String serviceName,
			String jsonDataStr) {
		try{
			JSONObject rootDataJSON = new JSONObject(jsonDataStr);
			// The current-state reply only reads logged_as; if that key is absent, get throws and
			// the catch below logs it.
			if(serviceName.equals("/service/getMobileCurrentState")){
				rootDataJSON.get("logged_as");
				
			}else if(serviceName.equals("/service/getMobileDevices")){
				// get throws when the key is absent, so this branch runs only when devices exists;
				// a JSON null there prints as "null" and yields an empty list below.
				if(rootDataJSON.get("devices") != null){
					stopLoader();
					
					layFilterActive.setEnabled(true);
					layFilterAll.setEnabled(true);
					if(!rootDataJSON.get("devices").toString().equals("null")){
						JSONArray array = rootDataJSON.getJSONArray("devices");
						List<String> devlist = new ArrayList<String>(array.length());
						for (int i=0; i< array.length(); i++){
							String devEntry = array.get(i).toString();
							// Active or blocked entries are inserted at index 0, so they come
							// first but in reverse reply order; a reply of A active, B, C blocked
							// becomes C, A, B.
							if(devEntry.contains("\"active\"") || devEntry.contains("'active'") || devEntry.contains("\"blocked\"") || devEntry.contains("'blocked'"))
								devlist.add(0, devEntry);
							else
								devlist.add(devEntry);
						}
						devices = devlist;
					}else
						devices = new ArrayList<String>();
					// The adapter is built only once; later replies only refill deviceAdapterData
					// through the filter below.
					if(devAdapter == null){		
						deviceAdapterData.addAll(devices);
						devAdapter = new DevicesArrayAdapter(this, deviceAdapterData);
						lvMainDevices.setAdapter(devAdapter);
					}
					
					handleSelectedFilter();
				}
			}			
		}catch(JSONException jex){
			jex.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// When the service asks for a reset, the app restarts and this process exits before
		// credentials are passed again.
		if(scUpService != null && scUpService.needReset){
			Tools.doRestart(this);
			System.exit(0);
		}
		
		setUpdateServiceCredentials();
		// Drops the kept options menu, so that the next press of the menu key creates it again.
		invalidateOptionsMenu();
	}
	

	
	/** Otworz okno wybranego urzadzenia - zdefiniowanego za pomoca przeslanego jsona.
	 * @param deviceInfo
	 */
	protected void openDevice(String deviceInfo){
		Intent intent;
		// Any record whose text contains gm3 opens the EVT screen; every other record opens the
		// ecoMax screen.
		if(deviceInfo.contains("gm3")){
			intent = new Intent(MainActivity.this, EVT_DeviceActivity.class);
		}else
			intent = new Intent(MainActivity.this, EcoMaxDeviceActivity.class);
		intent.putExtra("device_info", deviceInfo);
		
		// Updates pause while the device screen is in front.
		scUpService.updatePause();
		
		startActivity(intent);	
	}
	
	/** Otwiera ekran ustawien.
	 * ({@inheritDoc}) 
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Building the menu opens the preferences screen straight away instead of showing items.
		Intent myIntent = new Intent();
		myIntent.setClass(MainActivity.this, Preferences.class);
		startActivityForResult(myIntent,0);
		return true;
    }

    
	/** Otwiera ekran ustawien niezaleznie od wybranej opcji.
	 * ({@inheritDoc})
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	Intent myIntent = new Intent();
		myIntent.setClass(MainActivity.this, Preferences.class);
		startActivityForResult(myIntent,0);
        return true;
    }


	/** Obsluga przycisku wylogowania. */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.logoutButton){
			logoutUser();
		}
	}

	@Override
	public void onBackPressed() {
		// Back ends the whole process instead of just finishing this activity.
		System.exit(0);
	}

		/** Przekaz dane logowania do serwisu i uruchom aktualizacje.
		 */
		private void setUpdateServiceCredentials(){
			// The service is configured and started only when the stored user and token are both
			// non-empty; otherwise it is left as it was.
			if(scUpService != null && !"".equals(preferences.getString("user", "")) && !"".equals(preferences.getString("token", ""))){
				scUpService.setLogin(preferences.getString("user", ""));
				scUpService.setPassword(preferences.getString("token", ""));
		
				scUpService.setPrefsHostName(preferences.getString("serveraddr", ""));
						
				scUpService.startScreenUpdaterWork();
			}
		}
}
