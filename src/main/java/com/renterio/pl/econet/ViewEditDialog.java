/*
 * Edit dialog that, on save, turns the user's input into a device value and hands it to the
 * hosting activity, which must implement IActivityEdit. Free text is compared against the value
 * shown when the dialog opened. A list choice is mapped through an optional value table and the
 * parameter's value rules.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.view.View;

public class ViewEditDialog extends EditDialog implements View.OnClickListener {

    /*
     * Zmienne
     * */
    Activity activity;
    String oldValue;
    String rmKey = "";
    String eParamsName = "";
    int[] valuesArray = null;
    Param devParam = null;

    public ViewEditDialog(String viewTitle, Activity activity, String paramName, Param devParam, int btnId, String[] sValues, int[] valuesArray) {
        super(viewTitle, activity, paramName, devParam, btnId, sValues, valuesArray);
        this.activity = activity;
        // Captured at construction, so the save compares against, and reports, the value shown
        // when the dialog opened.
        this.oldValue = devParam.getDisplayValue();
        this.rmKey = devParam.getRMKey();
        this.eParamsName = devParam.getEparamname();
        this.valuesArray = valuesArray;
        this.devParam = devParam;
    }

    public void onClick(View view) {
        // The base class sees every click first. Only the save button is handled here, and it
        // always closes the dialog.
        super.onClick(view);
        switch (view.getId()) {

            case R.id.btnParamEditSave:
                String value;
                if (sValues == null) {
                    if (paramAddInfo != null && paramAddInfo.contains("KEYBOARD_EDITION")) {
                        value = getEditTextValue();
                    } else {
                        value = tvValue.getText().toString();
                    }
                    // An unchanged text is not saved.
                    if (!value.equals(oldValue)) {
                        ((IActivityEdit) activity).saveDevEditData(param, value, btnId, oldValue, rmKey, eParamsName);
                    }
                } else {
                    // The list position is shifted by sValuesOffset to reach the device index.
                    int indx = sValue.getSelectedItemPosition() + sValuesOffset;
                    value = Integer.toString(indx);
                    String ruleValue = null;
                    // The raw index maps to a device value when a table is given and long enough;
                    // otherwise it is sent, e.g. position 2 with no table and no offset sends "2".
                    if (this.valuesArray != null && indx < this.valuesArray.length) {
                        value = Integer.toString(this.valuesArray[indx]);
                    }
                    // With value rules, the rule lookup uses the unmapped index, and a null result
                    // saves nothing.
                    if (devParam.hasValRules()) {
                        ruleValue = devParam.getEnumRuleValueToEdit(indx);
                    } else {
                        ruleValue = value;
                    }
                    if (ruleValue != null) {
                        ((IActivityEdit) activity).saveDevEditData(param, ruleValue, btnId, oldValue, rmKey, eParamsName);
                    }
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
