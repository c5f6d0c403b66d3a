/*
 * Edits one parameter in a dialog built on the edit_dialog layout, either as a number stepped by
 * plus and minus buttons or as a choice in a spinner when a text list is given. The constructor
 * reads precision, step, value, unit and bounds from the Param, and onClick routes save, cancel,
 * plus and minus. Save dismisses first and then passes the new value, the old value and the button
 * id to the parent fragment's saveDevEditData, with empty strings for its last two arguments.
 */
package com.renterio.pl.econet;

import android.app.Dialog;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

public class FragmentEditDialogCopy extends Dialog implements View.OnClickListener {
	int valuePrec;
	BigDecimal decInc;
	/**
	 * Display value at opening, passed along as the old value on save; an unchanged value is still
	 * sent.
	 */
	String oldValue;
    EconetFragment parentFragment;
    String param;
	String value;
	int btnId;
	String[] sValues =  null;
	TextView tvParam;
	TextView tvUnit;
	ImageButton btnParamSave;
    ConstraintLayout btnCancel;
	/**
	 * Set only for an EditableParam whose minv and maxv differ; while null, plus and minus leave
	 * the value as it is.
	 */
	BigDecimal minVal;
	BigDecimal maxVal;
	TextView tvValue;
	ImageButton btnAdd;
	ImageButton btnOdd;
	Spinner sValue;

	public FragmentEditDialogCopy(EconetFragment parentFragment, String sTitle, String param, Param p, int btnId, String[] sValues) {
		super(parentFragment.mainActivity, R.style.econetDialogTheme);
		valuePrec = p.getValuePrecison();
		decInc = new BigDecimal(p.getDecInc());
		oldValue = p.getDisplayValue();
	    this.parentFragment = parentFragment;
        this.param = param;
		value = p.getDisplayValue();
		this.btnId = btnId;
		this.sValues = sValues;
		setContentView(R.layout.edit_dialog);
		tvParam = (TextView) findViewById(R.id.tvParamEditTitle);
		tvUnit = (TextView) findViewById(R.id.tvParamEditUnit);
		btnParamSave = (ImageButton) findViewById(R.id.btnParamEditSave);
		btnParamSave.setOnClickListener(this);
        btnCancel = (ConstraintLayout)
				findViewById(R.id.btnParamEditCancel);
		btnCancel.setOnClickListener(this);
		if (p != null) {
			int unit = p.getUnit();
			// The unit is an index into PARAMS_UNITS; an index out of range leaves the layout
			// text.
			if (unit > -1 && InterfaceGlobals.PARAMS_UNITS.length > unit) {
				String sUnit = parentFragment.mainActivity.getResources().getString(InterfaceGlobals.PARAMS_UNITS[unit]);
				tvUnit.setText(sUnit);
			}
            if (p instanceof EditableParam) {
                EditableParam editableParam = (EditableParam) p;
                if (editableParam.isMinMaxValid()) {
                    minVal = new BigDecimal(editableParam.getMinv());
                    maxVal = new BigDecimal(editableParam.getMaxv());
                }
            }
		}
		if (sValues == null) {
			tvValue = (TextView) findViewById(R.id.tvParamEditValue);
            tvValue.setVisibility(View.VISIBLE);
			tvUnit.setVisibility(View.VISIBLE);
			btnAdd = (ImageButton) findViewById(R.id.btnParamEditValueAdd);
			btnAdd.setOnClickListener(this);
			btnOdd = (ImageButton) findViewById(R.id.btnParamEditValueOdd);
			btnOdd.setOnClickListener(this);
			btnAdd.setVisibility(View.VISIBLE);
			btnOdd.setVisibility(View.VISIBLE);
			tvValue.setText(value);
		}
		else {
			sValue = (Spinner) findViewById(R.id.sParamEditValue);
            sValue.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parentFragment.mainActivity, R.layout.custom_spinner, R.id.tvSpinnerText, sValues);
			adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			sValue.setAdapter(adapter);
			// The stored value is taken directly as the spinner position, so "2" selects the third
			// text.
			sValue.setSelection(Integer.valueOf(value));
		}
		tvParam.setText(sTitle);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.btnParamEditCancel:
                dismiss();
                break;
			case R.id.btnParamEditSave:
				dismiss();
				// Spinner mode sends the selected position as is; numeric mode sends the text
				// shown.
				if (this.sValues == null)
					parentFragment.saveDevEditData(param, tvValue.getText().toString(), oldValue, btnId, "", "");
				else
					parentFragment.saveDevEditData(param, Integer.toString(sValue.getSelectedItemPosition()), oldValue, btnId, "", "");

				break;
			case R.id.btnParamEditValueAdd:
				addValue();
				break;
			case R.id.btnParamEditValueOdd:
				oddValue();
				break;

		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	/**
	 * Adds decInc and shows the sum scaled to valuePrec only when it does not exceed maxVal; with
	 * precision 0, "4" with step 1 and max 5 gives "5", and further presses then do nothing.
	 */
	private void addValue() {
		int valuePrec = this.valuePrec;
		BigDecimal v = new BigDecimal(tvValue.getText().toString());
		v = v.add(decInc);
		if (maxVal != null &&  v.compareTo(maxVal) <= 0) {
			String sV = v.setScale(valuePrec).toString();
			tvValue.setText(sV);
		}
	}

    /**
     * Subtracts decInc and keeps the result only when minVal exists and the result is not below
     * it.
     */
    private void oddValue() {
		int valuePrec = this.valuePrec;
		BigDecimal v = new BigDecimal(tvValue.getText().toString());
		v = v.subtract(decInc);
		if (minVal != null &&  v.compareTo(minVal) >= 0) {
			String sV = v.setScale(valuePrec).toString();
			tvValue.setText(sV);
		}
	}
}
