/*
 * Shows the app's version and sends the back, licence and log-out buttons to their actions. It
 * polls no service data, so both hooks of the parent are left empty.
 */
package com.renterio.pl.econet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Settings screen of the device menus: the app's version, the licence and the log-out, after
 * which the login dialog takes a login again.
 */
public class AboutActivity extends EconetParentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
		findViewById(R.id.menuBack).setOnClickListener(this);
		findViewById(R.id.btnAboutLicense).setOnClickListener(this);
		findViewById(R.id.btnAboutLogout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button id set in onCreate has a case; any other id does nothing.
		switch (v.getId()) {
			case R.id.menuBack:
				onBackPressed();
				break;
			case R.id.btnAboutLicense:
				new FragmentDialogLicense().show(getFragmentManager(), "license");
				break;
			case R.id.btnAboutLogout:
				// Removes the stored token, stops the service's polling and opens the login dialog
				// again.
				logoutUser();
				break;
		}
	}

	/**
	 * Empty, so no methods are set for the service to poll on this screen.
	 */
	@Override
	public void setScreenUpdaterParams() {
	}

	@Override
	public void processServiceData(Context context, String serviceName, String data) {
	}
}
