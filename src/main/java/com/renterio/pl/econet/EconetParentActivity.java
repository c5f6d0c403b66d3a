/*
 * Each screen that extends this binds EcosrvService in onCreate. On each resume it registers a
 * receiver for the service's reply broadcasts, pushes its polling setup through
 * setScreenUpdaterParams once the service is bound, and shows the login dialog while no token is
 * stored. Replies are split by method path: the token reply stores the user and the token, the
 * startup-notice reply opens a StartupInfoDialog, and every other reply goes to
 * processServiceData. A startup-notice request made while logged out is kept in a flag and sent
 * after the next successful login.
 */
package com.renterio.pl.econet;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: binds the screen updater (EcosrvService), hands the service's replies
 * to processServiceData, asks for a login while no token is stored and shows the startup notice.
 * onCreate sets no layout; subclasses do, then call loadInfoOptions.
 */
public abstract class EconetParentActivity extends AppCompatActivity implements ILoginDialog, IInfoDialogHandler {

	/**
	 * Null until the binding connects and again after a disconnect, so each use in this class
	 * checks it first.
	 */
	protected EcosrvService scUpService;
	protected SharedPreferences preferences;
	protected HashMap<String, String> deviceVersions = new HashMap<String, String>();
	protected SlidingUpPanelLayout suInfoPanel;

	/**
	 * Holds the result of bindService; onDestroy undoes only a bind that succeeded.
	 */
	private boolean serviceBound = false;
	/**
	 * Set by checkStartupInfo when no token was stored; onLoginResponse sends that request once
	 * the login succeeds.
	 */
	private boolean startupInfoPending = false;
	private ProgressDialog loader;
	private LoginDialog loginDialog;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast holds because onBind returns an EcosrvBinder; the screen's polling setup is
			// pushed as soon as the service is available.
			scUpService = ((EcosrvService.EcosrvBinder) binder).getService();
			setScreenUpdaterParams();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			scUpService = null;
		}
	};

	private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String method = intent.getStringExtra(ServicesGlobals.ECOSRV_RESPONSEMETHOD);
			String code = intent.getStringExtra(ServicesGlobals.ECOSRV_RESPONSECODE);
			String data = intent.getStringExtra(ServicesGlobals.ECOSRV_RESPONSE);
			// Token and startup-notice replies are handled here and never reach the subclass.
			if (ServicesGlobals.GETTOKENSERVICE.equals(method)) {
				onLoginResponse(code, data);
			} else if (ServicesGlobals.CHECK_STARTUP_INFO.equals(method)) {
				onStartupInfoResponse(data);
			} else {
				processServiceData(context, method, data);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		serviceBound = bindService(new Intent(this, EcosrvService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so a screen in the background gets no
		// replies.
		registerReceiver(responseReceiver, new IntentFilter(ServicesGlobals.ECOSRV_RESPONSE));
		// If the binding has not connected yet, onServiceConnected makes this call instead.
		if (scUpService != null) {
			setScreenUpdaterParams();
		}
		if (!isLoggedIn()) {
			showLoginDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(responseReceiver);
	}

	@Override
	protected void onDestroy() {
		stopLoader();
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onDestroy();
	}

	/** Finds the sliding info panel of the layout, if it has one. */
	protected void loadInfoOptions() {
		suInfoPanel = (SlidingUpPanelLayout) findViewById(R.id.suInfoPanel);
	}

	public void runLoader() {
		// One dialog is reused, so repeated calls never stack spinners.
		if (loader == null) {
			loader = new ProgressDialog(this);
			loader.setIndeterminate(true);
		}
		if (!loader.isShowing()) {
			loader.show();
		}
	}

	protected void stopLoader() {
		if (loader != null && loader.isShowing()) {
			loader.dismiss();
		}
	}

	/** Sends one request through EcosrvService; the reply comes to processServiceData. */
	protected void sendServiceMethod(String method, String query) {
		Intent intent = new Intent(this, EcosrvService.class);
		intent.putExtra("DEV_METHOD", new ServiceMethod(method, query));
		// The auth string is "user:token" taken from the preferences; with both keys missing it is
		// just ":".
		intent.putExtra("AUTH_STRING", getAuthData());
		// With an empty host the service falls back to its own host name, or to
		// ServicesGlobals.ECOSRV_HOST.
		intent.putExtra("HOST", preferences.getString("serveraddr", ""));
		startService(intent);
	}

	public String getAuthData() {
		return preferences.getString("user", "") + ":" + preferences.getString("token", "");
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	protected String getUserLoginData() {
		return preferences.getString("user", "");
	}

	private boolean isLoggedIn() {
		// Only a stored token counts as a login; logoutUser removes the token and keeps the user
		// name.
		return !preferences.getString("token", "").equals("");
	}

	protected void logoutUser() {
		preferences.edit().remove("token").apply();
		if (scUpService != null) {
			scUpService.stopUpdaterWork();
		}
		showLoginDialog();
	}

	private void showLoginDialog() {
		// One dialog per activity, reused after a log-out.
		if (loginDialog == null) {
			loginDialog = new LoginDialog(this);
		}
		if (!loginDialog.isShowing()) {
			loginDialog.show();
		}
	}

	/** Posts the dialog's user and password for a token. */
	@Override
	public void login() {
		Intent intent = new Intent(this, EcosrvService.class);
		intent.putExtra("DEV_METHOD", new ServiceMethod(ServicesGlobals.GETTOKENSERVICE,
				"username=" + Tools.econetEncodeURIComponent(loginDialog.getUser())
						+ "&password=" + Tools.econetEncodeURIComponent(loginDialog.getPassword())));
		// REQUEST_TYPE_TOKEN makes the service POST this query instead of adding it to the URL; no
		// auth string is sent with it.
		intent.putExtra("REQUEST_TYPE", ServicesGlobals.REQUEST_TYPE_TOKEN);
		intent.putExtra("HOST", preferences.getString("serveraddr", ""));
		startService(intent);
	}

	private void onLoginResponse(String code, String data) {
		// A reply that arrives before any dialog was created is ignored.
		if (loginDialog == null) {
			return;
		}
		// Both 200 and 201 count as success; a body without "user" or "token" throws and falls
		// through to the error message.
		if ("200".equals(code) || "201".equals(code)) {
			try {
				JSONObject reply = new JSONObject(data);
				preferences.edit().putString("user", reply.getString("user")).putString("token", reply.getString("token")).apply();
				loginDialog.dismiss();
				if (scUpService != null) {
					setScreenUpdaterParams();
				}
				if (startupInfoPending) {
					checkStartupInfo();
				}
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 403 means the login was refused; every other code, CONNECTION_ERROR included, shows the
		// connection error.
		loginDialog.showMessage("403".equals(code) ? R.string.login_refused : R.string.login_connection_error);
	}

	/** Asks for the startup notice now, or right after the login when no one is logged in. */
	protected void checkStartupInfo() {
		startupInfoPending = !isLoggedIn();
		if (!startupInfoPending) {
			sendServiceMethod(ServicesGlobals.CHECK_STARTUP_INFO, "");
		}
	}

	private void onStartupInfoResponse(String data) {
		try {
			// A reply without an "info" object shows nothing; a body that is not JSON is only
			// logged.
			JSONObject info = new JSONObject(data).optJSONObject("info");
			if (info != null) {
				new StartupInfoDialog(this, info.optBoolean("closing"), info.optString("title"), info.optString("body"),
						info.optString("titleIcon", null), info.optString("actionIcon", null)).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** A closing notice closes the app. */
	@Override
	public void handleInfoDialogAction(boolean closing) {
		if (closing) {
			finishAffinity();
		}
	}

	public abstract void setScreenUpdaterParams();

	public abstract void processServiceData(Context context, String serviceName, String data);
}
