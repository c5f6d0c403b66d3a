/*
 * Adds saving to EditDialog: the save button dismisses the dialog, works out the new value from
 * the active mode and passes it, with the old value, button id, RM key and parameter name, to the
 * parent fragment's saveDevEditData. The back button dismisses without saving.
 */
package com.renterio.pl.econet;

import android.view.View;

public class FragmentEditDialog extends EditDialog implements View.OnClickListener {

	EconetFragment parentFragment;
	/**
	 * Display value at opening, compared with the new one so an unchanged value is not saved.
	 */
	String oldValue;
	String rmKey = "";
	String eParamsName = "";
	int []valuesArray = null;
	Param devParam = null;

	public FragmentEditDialog(EconetFragment parentFragment, String sTitle, String param, Param p, int btnId, String[] sValues, final int[] valuesArray) {
		super(sTitle, parentFragment.mainActivity, param, p, btnId, sValues, valuesArray);
	    this.parentFragment = parentFragment;
	    oldValue = p.getDisplayValue();
		rmKey = p.getRMKey();
		eParamsName = p.getEparamname();
        this.valuesArray = valuesArray;
        devParam = p;
	}

	@Override
	public void onClick(View view) {
		// Base handling runs first, so plus, minus and cancel keep working; save is matched only
		// here.
		super.onClick(view);
		switch (view.getId()) {
            case R.id.btnParamEditSave:
                dismiss();
                String ruleValue;
                String newValue;
                // Stepper mode reads tvValue as shown; keyboard mode reads the rounded and clamped
                // getEditTextValue().
                if (this.sValues == null) {
					if (paramAddInfo == null || !paramAddInfo.contains(KEYBOARD_EDITION))
						newValue = tvValue.getText().toString();
					else
						newValue = getEditTextValue();
                    // An unchanged text is not saved.
                    if (!newValue.equals(oldValue))
                        parentFragment.saveDevEditData(param, newValue, oldValue, btnId, rmKey, eParamsName);
                }
                else {
                    // The spinner position, as a raw index, is mapped through valuesArray when the
                    // array covers it; otherwise the raw index is sent.
                    int selectedItem =  sValue.getSelectedItemPosition() + sValuesOffset;
					// For example, position 1 with offset 2 is raw index 3, sent as valuesArray[3]
					// when that entry exists. With value rules, the enum value is looked up from
					// the raw index instead, and a null result is not saved.
					newValue = Integer.toString(selectedItem);
					// Podmiana wybranego indeksu na właściwy indeks ePARAMS
                    if (valuesArray != null && selectedItem < valuesArray.length)
                        newValue = Integer.toString(valuesArray[selectedItem]);

                    // Podmiana wartości ENUM na właściwą wartość
                    if (devParam.hasValRules())
                        ruleValue = devParam.getEnumRuleValueToEdit(selectedItem);
                    else
                        ruleValue = newValue;

                    // Zapisanie wartości
                    if (ruleValue != null && !ruleValue.equals(oldValue))
                        parentFragment.saveDevEditData(param, ruleValue, oldValue, btnId, rmKey, eParamsName);
                }
                break;
		}
	}


	@Override
	public void onBackPressed() {
		dismiss();
	}
}
