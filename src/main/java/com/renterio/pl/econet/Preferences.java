package com.renterio.pl.econet;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings over the default shared preferences: the server address ("serveraddr").
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screens read the server address at each request, so a change applies from the next
		// request.
		addPreferencesFromResource(R.xml.preferences);
	}
}
