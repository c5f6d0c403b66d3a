/*
 * Base activity for a device view. It reads the device description passed in the intent, asks
 * EcosrvService for the device's system, current and editable parameters, and registers the same
 * requests with the background updater so they repeat. Responses come back through
 * processServiceData, which subclasses implement; onDevSysParamServiceResponse stores the
 * controller data and can lock the device menu. Screens are shown in a ViewPager through an
 * EconetPagerAdapter subclass, and parameter changes go out through sendSetParamRequest, which
 * also marks the value as being edited and refreshes the pager.
 */
package com.renterio.pl.econet;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renterio.pl.econet.CustomControls.ScreensPagerAdapter;
import com.renterio.pl.econet.CustomControls.ScreensToolbar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceActivity extends EconetParentActivity implements View.OnClickListener {

	protected FrameLayout flMenuButton;
	protected ImageButton menuButton;
	protected ImageButton logoutButton;

	protected TextView deviceVerInfo;

	protected ViewPager screensPager;
	protected ScreensToolbar screensTabs;
	protected EconetPagerAdapter econetAdapter;

	protected SharedPreferences preferences;

	/**
	 * Device description from the "device_info" extra; index 0 is used as the device uid and index
	 * 5 as its name.
	 */
	protected JSONArray deviceInfo = null;
	/**
	 * Stays at -1 until a response carries "regType".
	 */
	protected int controllerType = -1;
	protected String controllerID;
	protected String protocolType;
	protected String deviceUID;
	protected String deviceName;
	/**
	 * Credentials sent with every request, built as "user:token" from the stored preferences.
	 */
	protected String authData;
	protected JSONArray panelsNames = null;
	/**
	 * When true, the menu button does nothing and is disabled, and the version-info view is shown.
	 */
	protected boolean device_lock = false;
	/**
	 * Taken from the "main_act" extra; decides whether a needed reset restarts the app or only
	 * closes this activity, and whether Back ends the process.
	 */
	protected boolean mainActivity = false;

	protected JSONArray paramsStructures;

	protected static final int DEVICEMENU_RESULT_CODE = 1;
	protected IntentFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);

		loadInfoOptions();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		menuButton = (ImageButton) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
		flMenuButton = (FrameLayout) findViewById(R.id.flMenuButton);

		logoutButton = (ImageButton) findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(this);
		deviceVerInfo = (TextView) findViewById(R.id.tvUpdateRegSoftwareInfo);

		screensPager = (ViewPager) findViewById(R.id.devicePager);
		screensTabs = (ScreensToolbar) findViewById(R.id.stTabControl);
		// Keeps up to seven pages on each side of the current one alive, so their fragments are
		// not destroyed while the user swipes between screens.
		screensPager.setOffscreenPageLimit(7);

		// A malformed "device_info" string leaves deviceInfo null, and with it every request
		// method here does nothing.
		if ((getIntent().getExtras()).containsKey("device_info")) {
			String deviceString = getIntent().getExtras().getString("device_info");
			try {
				deviceInfo = new JSONArray(deviceString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if ((getIntent().getExtras()).containsKey("main_act")) {
			mainActivity = getIntent().getExtras().getBoolean("main_act");
		}
	}

	@Override
	public void runLoader() {
		super.runLoader();
		findViewById(R.id.rlLoadingBackground).setVisibility(View.VISIBLE);
		// Clickability is changed only when all three buttons are bound, so the loader can run
		// before onCreate has found them.
		if (menuButton!=null && flMenuButton!=null && logoutButton!=null) {
			flMenuButton.setClickable(false);
			menuButton.setClickable(false);
			logoutButton.setClickable(false);
		}
	}

	@Override
	protected void stopLoader() {
		super.stopLoader();
		findViewById(R.id.rlLoadingBackground).setVisibility(View.INVISIBLE);
		if (menuButton!=null && flMenuButton!=null && logoutButton!=null) {
			menuButton.setClickable(true);
			flMenuButton.setClickable(true);
			logoutButton.setClickable(true);
		}
	}

	/* uruchomienie uslugi pobierania danych */
	protected void sendDataServices() {
		if (deviceInfo!=null) {
			try {
				// Every request carries the same credentials and the server address from the
				// preferences; an unset address is sent as an empty string.
				authData = preferences.getString("user", "") + ":" + preferences.getString("token","");
				deviceUID = deviceInfo.get(0).toString();
				deviceName = deviceInfo.get(5).toString();

				String currLanCode = Tools.getLanguageCode();

				// Three separate service starts are made, one each for system parameters, current
				// values and editable parameters, all with uid and language.
				ServiceMethod devMethodSysParams = new ServiceMethod("/service/getMobileDeviceSysParams",String.format("uid=%s&lang=%s", deviceUID, currLanCode));
				Intent appintent = new Intent(this, EcosrvService.class);
				appintent.putExtra("DEV_METHOD", devMethodSysParams);
				appintent.putExtra("AUTH_STRING", authData);
				appintent.putExtra("HOST", preferences.getString("serveraddr", ""));
				startService(appintent);

				ServiceMethod devMethod = new ServiceMethod("/service/getMobileDeviceParams",String.format("uid=%s&lang=%s", deviceUID, currLanCode));
				appintent = new Intent(this, EcosrvService.class);
				appintent.putExtra("DEV_METHOD", devMethod);
				appintent.putExtra("AUTH_STRING", authData);
				appintent.putExtra("HOST", preferences.getString("serveraddr", ""));
				startService(appintent);

				ServiceMethod devEditableParamsMethod = new ServiceMethod("/service/getMobileDeviceEditableParams",String.format("uid=%s&lang=%s", deviceUID, currLanCode));
				appintent = new Intent(this, EcosrvService.class);
				appintent.putExtra("DEV_METHOD", devEditableParamsMethod);
				appintent.putExtra("AUTH_STRING", authData);
				appintent.putExtra("HOST", preferences.getString("serveraddr", ""));
				startService(appintent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* uruchomienie uslugi pobierania danych */
	protected void sendUpdateDataServices() {
		// Same as sendDataServices but without the system-parameter request and without the
		// language argument.
		if (deviceInfo!=null) {
			try {
				authData = preferences.getString("user", "") + ":" + preferences.getString("token","");
				deviceUID = deviceInfo.get(0).toString();
				deviceName = deviceInfo.get(5).toString();

				ServiceMethod devMethod = new ServiceMethod("/service/getMobileDeviceParams", String.format("uid=%s", deviceUID));
				Intent appintent = new Intent(this, EcosrvService.class);
				appintent.putExtra("DEV_METHOD", devMethod);
				appintent.putExtra("AUTH_STRING", authData);
				appintent.putExtra("HOST", preferences.getString("serveraddr", ""));
				startService(appintent);

				ServiceMethod devEditableParamsMethod = new ServiceMethod("/service/getMobileDeviceEditableParams", String.format("uid=%s", deviceUID));
				appintent = new Intent(this, EcosrvService.class);
				appintent.putExtra("DEV_METHOD", devEditableParamsMethod);
				appintent.putExtra("AUTH_STRING", authData);
				appintent.putExtra("HOST", preferences.getString("serveraddr", ""));
				startService(appintent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the updater asks for a reset, a main activity restarts the whole app and exits the
		// process, while any other activity just finishes.
		if (scUpService!=null && scUpService.needReset) {
			if (mainActivity) {
				Tools.doRestart(this);
				System.exit(0);
			} else {
				finish();
			}
		}

		// The loader is shown before the requests go out.
		runLoader();
		sendDataServices();
	}

	@Override
	public void setScreenUpdaterParams() {
		if (deviceInfo!=null) {
			try {
				// The language here comes from the default Locale, while sendDataServices uses
				// Tools.getLanguageCode.
				String currLangCode = Locale.getDefault().getLanguage();
				scUpService.setServiceMethodParams("/service/getMobileDeviceParams",String.format("uid=%s&lang=%s", deviceInfo.get(0).toString(), currLangCode));
				scUpService.setServiceMethodParams("/service/getMobileDeviceSysParams",String.format("uid=%s&lang=%s", deviceInfo.get(0).toString(), currLangCode));
				scUpService.setServiceMethodParams("/service/getMobileDeviceEditableParams",String.format("uid=%s&lang=%s", deviceInfo.get(0).toString(), currLangCode));
				// The three methods must be registered before the updater's services are activated
				// and resumed; resuming happens whether or not setUpdateServiceCredentials started
				// the updater.
				scUpService.setServicesActiveState(ServicesGlobals.DEVICE_SERVICES);

				setUpdateServiceCredentials();
				scUpService.updateResume();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public abstract void processServiceData(Context context, String serviceName, String serviceData);

	protected void onDevSysParamServiceResponse (JSONObject serviceData) throws JSONException {
		// JSONObject.get throws JSONException when "uid" is absent, so a response without a uid
		// leaves the method through its throws clause rather than being ignored.
		if (serviceData!=null && serviceData.get("uid")!=null) {
			if (serviceData.has("paramsStructure")) {
				paramsStructures = serviceData.getJSONArray("paramsStructure");

				// A "panelsNames" value that is not an array is ignored, and panelsNames keeps its
				// previous value.
				if (serviceData.has("panelsNames") && serviceData.get("panelsNames")!=null) {
					try {
						panelsNames = serviceData.getJSONArray("panelsNames");
					} catch (Exception e) {}
				}

				if (serviceData.has("settingsParamsVer")) {
					deviceVersions.put("settingsParamsVer", serviceData.getString("settingsParamsVer"));
				}

				if (serviceData.has("controllerID")) {
					controllerID = serviceData.getString("controllerID");
				}

				if (serviceData.has("regType")) {
					controllerType = serviceData.getInt("regType");
				}

				if (serviceData.has("protocolType")) {
					protocolType = serviceData.getString("protocolType");
				}

				// Controller type must be read before this call, since it is passed in;
				// "remoteMenu" is optional and passed as null when absent.
				device_lock = Tools.deviceSupported(deviceInfo, controllerType, (serviceData.has("remoteMenu") ? serviceData.getString("remoteMenu") : null));

				// When the device is locked the loader is stopped here, since no screens will be
				// loaded for it.
				if (device_lock) {
					stopLoader();

					if (deviceVerInfo!=null) {
						deviceVerInfo.setVisibility(View.VISIBLE);
					}

					menuButton.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The adapter reference is dropped and detached from the pager on every pause, so a new
		// one has to be set before pages show again.
		econetAdapter = null;
		screensPager.setAdapter(null);
	}

	/**
	 * Keeps fragments in a map keyed by their position as a string, so callers can reach a live
	 * page by index.
	 */
	public abstract class EconetPagerAdapter extends ScreensPagerAdapter {
		protected Map<String, Fragment> econetFragmentReferenceMap = new HashMap<String, Fragment>();

		public EconetPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public abstract String getPageTitleIconName(int position);

		/**
		 * Returns null when no fragment is stored under that position, e.g. after destroyItem
		 * removed it.
		 */
		public Fragment getFragment(int position) {
			return econetFragmentReferenceMap.get(Integer.toString(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Removing the entry keeps the map from holding fragments the pager has already
			// destroyed.
			econetFragmentReferenceMap.remove(Integer.toString(position));
		}

		public void clearReferenceMap() {
			econetFragmentReferenceMap.clear();
		}

		@Override
		public int getItemPosition(Object object) {
			// Tells the pager that existing pages never move, so notifyDataSetChanged keeps the
			// current fragments instead of recreating them.
			return POSITION_UNCHANGED;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onClick(View view) {
		int resource = view.getId();

		switch (resource) {
			case R.id.logoutButton:
				logoutUser();
				break;
			case R.id.menuButton:
				// Locked devices get no menu; otherwise the menu gets the device description,
				// controller id and type, and the panel names only when they were received.
				if (!device_lock) {
					Intent intent = new Intent(DeviceActivity.this,DeviceMenu.class);
					intent.putExtra("device_info", deviceInfo.toString());
					intent.putExtra("controller_id", controllerID);
					intent.putExtra("controller_type", controllerType);
					if (panelsNames!=null) {
						intent.putExtra("panels_names", panelsNames.toString());
					}

					// The updater is paused while the menu is open.
					scUpService.updatePause();

					startActivityForResult(intent, DEVICEMENU_RESULT_CODE);
				}
				break;
		}
	}

	public void viewPagerLeft() {
		// ViewPager clamps the index to the valid range, so moving left from page 0 stays on page
		// 0.
		screensPager.setCurrentItem(screensPager.getCurrentItem() - 1, true);
	}

	public void viewPagerRight() {
		screensPager.setCurrentItem(screensPager.getCurrentItem() + 1, true);
	}

	/* wyslanie zadania o ustawienie wybranego parametru */
	public void sendSetParamRequest(String paramName, String paramValue, String oldValue, String newParamKey, String newParamType) {
		ServiceMethod devSetMethod;
		// Chooses the request: a non-empty newParamKey uses setMobileRmCurrNewParam; otherwise
		// setMobileNewParam, naming newParamType when it is non-empty, else paramName. E.g. key
		// null, type "" and name "T1" send newParamName=T1.
		if (newParamKey!=null && newParamKey.length()>0) {
			devSetMethod = new ServiceMethod("/service/setMobileRmCurrNewParam", String.format("uid=%s&newParamKey=%s&newParamValue=%s", deviceUID, newParamKey, paramValue));
		} else {
			if (newParamType!=null && newParamType.length()>0) {
				devSetMethod = new ServiceMethod("/service/setMobileNewParam",String.format("uid=%s&newParamName=%s&newParamValue=%s", deviceUID, newParamType, paramValue));
			} else {
				devSetMethod = new ServiceMethod("/service/setMobileNewParam",String.format("uid=%s&newParamName=%s&newParamValue=%s", deviceUID, paramName, paramValue));
			}
		}

		Intent appintent = new Intent(this, EcosrvService.class);
		appintent.putExtra("DEV_METHOD", devSetMethod);
		appintent.putExtra("AUTH_STRING", authData);
		appintent.putExtra("HOST", preferences.getString("serveraddr", ""));
		startService(appintent);

		// The value is recorded in the updater under paramName even when the request named
		// newParamKey or newParamType, and the pager is then refreshed without forcing.
		if (scUpService!=null) {
			scUpService.setEditParam(paramName, paramValue);
		}

		updateScreenPager(false);
	}

	public abstract void updateScreenPager(boolean forceUpdate);

	@Override
	public void onBackPressed() {
		// For the main activity the process is killed here, so the normal Back handling after it
		// never runs.
		if (mainActivity) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onBackPressed();
	}

	protected void setUpdateServiceCredentials() {
		// The updater is configured and started only when both the stored user and token are
		// non-empty.
		if (scUpService!=null && !(preferences.getString("user", "")).equals("") && !(preferences.getString("token", "")).equals("")) {
			scUpService.setLogin(preferences.getString("user", ""));
			scUpService.setPassword(preferences.getString("token", ""));
			scUpService.setPrefsHostName(preferences.getString("serveraddr", ""));
			scUpService.startScreenUpdaterWork();
		}
	}
}
