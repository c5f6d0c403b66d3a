/*
 * Dialog fragment without a title bar, in a floating style, that shows the license text from the
 * string resources in the dialog_license layout.
 */
package com.renterio.pl.econet;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentDialogLicense extends DialogFragment {

	public FragmentDialogLicense() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyTheme_FloatingDialog);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; the dialog fragment adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.dialog_license, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// przypisanie treści licencji do widoku
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvContent.setText(R.string.license_body);
	}
}
