/*
 * Shows one device's operating mode and set temperature, with buttons that open edit dialogs for
 * them. The device data arrives through newInstance as a serialized argument and is read back in
 * onCreate. onCreateView then inflates the layout, wires the buttons with all of them disabled,
 * calls updateView and sizes the mode text. A click resolves which parameter to edit: for the
 * temperature, getTempParamToEdit maps the current mode value to a temperature parameter name.
 * setFieldsInEditState enables or selects the buttons from each parameter's edit and existence
 * state, and isEcoMaxInst picks which set of tags and mode names every step uses.
 */
package com.renterio.pl.econet;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EcosterFragment extends EconetFragment implements View.OnClickListener {

    /**
     * All three buttons start disabled in onCreateView; only setFieldsInEditState turns
     * btnEditTemp and btnEditMode on, and nothing in this class re-enables btnActualTemp.
     */
    ImageButton btnEditTemp, btnEditMode, btnActualTemp;

    TextView tvEcosterMode, tvEcosterTempSet;
    LinearLayout labelsEcosterTempSet;
    /**
     * Read from the "data" argument; it stays null without arguments, and then onCreateView skips
     * the text setup and setFieldsInEditState does nothing.
     */
    DeviceScreenData dsData;
    ImageView ivTempButton;
    ConstraintLayout ecoster_invisible_fragment;

    /**
     * Putting the data in the arguments bundle lets the framework rebuild the fragment with it,
     * which plain constructor arguments would not survive; onCreate reads it back under the same
     * "data" key.
     */
    public static EcosterFragment newInstance(DeviceScreenData dsData) {
        EcosterFragment fragment = new EcosterFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", dsData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.ecoster_fragment, container, false);
        btnEditTemp = v.findViewById(R.id.btnEcosterEditTemp);
        btnEditTemp.setOnClickListener(this);
        // Disabled until setFieldsInEditState finds the parameter present and not being edited.
        btnEditTemp.setEnabled(false);
        btnEditMode = v.findViewById(R.id.btnEcosterMode);
        ecoster_invisible_fragment = v.findViewById(R.id.ecoster_invisible_fragment);
        btnEditMode.setEnabled(false);
        btnEditMode.setOnClickListener(this);
        btnEditMode.setEnabled(false);
        btnActualTemp = v.findViewById(R.id.btnEcosterActualTemp);
        btnActualTemp.setEnabled(false);
        tvEcosterMode = v.findViewById(R.id.tvEcosterMode);
        labelsEcosterTempSet = (LinearLayout) v.findViewById(R.id.labelsEcosterTempSet);
        tvEcosterTempSet = v.findViewById(R.id.tvEcosterTempSet);
        if (dsData != null) {
            String title = dsData.getTitle();
            if (getPanelNamesFragmentTitle("1", dsData.getParamIndex()) != null)
            title = getPanelNamesFragmentTitle("1", dsData.getParamIndex());
            // updateView runs before the mode text is measured below, so the line count is chosen
            // from the text present after it.
            updateView();

            // The word count picks the line limit: "Day mode" splits into 2 parts and gets 2
            // lines, while "Auto" gets 1.
            if (tvEcosterMode.getText().toString().split(" ").length > 1) {
                tvEcosterMode.setMaxLines(2);
            } else {
                tvEcosterMode.setMaxLines(1);
            }

            // On API 26 and above the text auto-sizes between 10 and 20 sp in 1 sp steps. Older
            // versions shrink a single-line text to a fixed 12 sp only when it is longer than 10
            // characters, so an 11-character mode name shrinks and a 10-character one does not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tvEcosterMode.setAutoSizeTextTypeUniformWithConfiguration(10, 20, 1, TypedValue.COMPLEX_UNIT_SP);
                tvEcosterMode.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            } else {
                if ((tvEcosterMode.getMaxLines() == 1) && (tvEcosterMode.getText().length() > 10)) {
                    tvEcosterMode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            }
        }
        if (isEcoMaxInst()) {
            if (ivTempButton != null) {
                ivTempButton.setImageResource(R.drawable.ecoster_dol_noedit);
            }
        }
        return v;
    }

    /**
     * metoda zwraca nazwę parametru do edycji w zależności od ustawionego trybu
     */
    private String getTempParamToEdit(String paramKey) {
        // Returns null when the fragment is detached (getString needs a context), when paramKey is
        // not the set-temperature tag, or when the mode has no mapping. The if below has no
        // braces, so the switch is its only statement. In this branch modes 0 and 2 give the day
        // temperature, 1 and 3 the night one, and 4 and any other value give null.
        if (isEcoMaxInst()) {
            if (isAdded() && paramKey.equals(getString(R.string.ecoster_fragment_temp_set))) 
                switch ((int) dsData.getParamValueByKey(dsData.getParamNameByTag(getString(R.string.panel_fragment_mode)))) {
                    case 0:
                        return dsData.getParamNameByTag(getString(R.string.circ_ecoster_fragment_temp_day));
                    case 1:
                        return dsData.getParamNameByTag(getString(R.string.circ_ecoster_fragment_temp_night));
                    case 2:
                        return dsData.getParamNameByTag(getString(R.string.circ_ecoster_fragment_temp_day));
                    case 3:
                        return dsData.getParamNameByTag(getString(R.string.circ_ecoster_fragment_temp_night));
                    case 4:
                        return null;
                    default:
                        break;
                }
        } else {
            if (isAdded() && paramKey.equals(getString(R.string.ecoster_fragment_temp_set))) {
                // The mode parameter's value is cast to int. Mode 0 follows the schedule, modes 1,
                // 3 and 4 use night, 2 and 8 use day, and 5, 6 and 7 each have their own tag; any
                // other value falls through to null.
                switch ((int) dsData.getParamValueByKey(dsData.getParamNameByTag(getString(R.string.ecoster_fragment_mode)))) {
                    case 0:
                        String schedParam = dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_sched));
                        Object schedCurState = dsData.getParamValueByKey(schedParam);
                        // A Boolean schedule value picks day for true and night for false;
                        // anything else, null included, is resolved by paramValueIsSetBuCurrent
                        // from the set, day and night tags.
                        if ((schedCurState != null) && (schedCurState instanceof Boolean))
                            if ((boolean)schedCurState)
                                return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_day));
                            else 
                                return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_night));
                        else
                            return dsData.paramValueIsSetBuCurrent(getString(R.string.ecoster_fragment_temp_set), getString(R.string.ecoster_fragment_temp_day), getString(R.string.ecoster_fragment_temp_night));
                    case 1:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_night));
                    case 2:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_day));
                    case 3:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_night));
                    case 4:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_night));
                    case 5:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_party));
                    case 6:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_summer));
                    case 7:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_antifr));
                    case 8:
                        return dsData.getParamNameByTag(getString(R.string.ecoster_fragment_temp_day));
                }
            }
        }

        // Reached for a detached fragment, an unmatched key, or a mode with no mapping.
        return null;
    }

    @Override
    public void onClick(View v) {
        String paramFullName;
        FragmentEditDialog fragmentEditDialog = null;
        switch (v.getId()) {
            case R.id.btnEcosterEditTemp:
                // The temperature dialog opens only outside the isEcoMaxInst branch; in that
                // branch a click on this button does nothing.
                if (!isEcoMaxInst()) {
                    String paramName = getTempParamToEdit(getString(R.string.ecoster_fragment_temp_set));
                    if (paramName != null) {
                        Param param = dsData.getDeviceParamByKey(paramName);
                        if (param != null) {
                            // The title comes from row 36, column 1 of PARAMS_LABELS, or an empty
                            // string when mainActivity is null.
                            fragmentEditDialog = new FragmentEditDialog(this, mainActivity != null ? mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[36][1]) : "", paramName, param, R.id.btnEcosterEditTemp, null, null);
                        }
                    }
                }
                break;
            case R.id.btnEcosterMode:
                // Both branches open the same kind of dialog and differ only in the mode tag and
                // in the string array passed as its option labels.
                if (isEcoMaxInst()) {
                    paramFullName = dsData.getParamNameByTag(mainActivity.getString(R.string.panel_fragment_mode));
                    Param param = dsData.getDeviceParamByKey(paramFullName);
                    if (param != null)
                        fragmentEditDialog = new FragmentEditDialog(this, mainActivity != null ? mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[36][3]) : "", paramFullName, param, R.id.btnEcosterMode, getResources().getStringArray(R.array.panel_modes), null);
                } else {
                    paramFullName = dsData.getParamNameByTag(mainActivity.getString(R.string.ecoster_fragment_mode));
                    Param param = dsData.getDeviceParamByKey(paramFullName);
                    if (param != null)
                        fragmentEditDialog = new FragmentEditDialog(this, mainActivity != null ? mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[36][3]) : "", paramFullName, param, R.id.btnEcosterMode, getResources().getStringArray(R.array.ecoster_modes), null);
                }
                break;
        }
        // setCancelable(false) stops a back press or an outside touch from dismissing the dialog,
        // so it closes only through its own controls.
        if (fragmentEditDialog != null) {
            fragmentEditDialog.setCancelable(false);
            fragmentEditDialog.show();
        }
    }

    @Override
    public void setFieldsInEditState() {
        if (dsData != null) {
            String modeFullName = isEcoMaxInst() ?  dsData.getParamNameByTag(mainActivity.getString(R.string.panel_fragment_mode)) : dsData.getParamNameByTag(mainActivity.getString(R.string.ecoster_fragment_mode));
            if (dsData != null && dsData.isParamInEdition(modeFullName)) {
                tvEcosterMode.setVisibility(View.VISIBLE);
                btnEditMode.setSelected(true);
                btnEditMode.setEnabled(false);
            } else if (!dsData.isParamExists(modeFullName)) {
                btnEditMode.setSelected(false);
                btnEditMode.setEnabled(false);
            } else {
                tvEcosterMode.setVisibility(View.VISIBLE);
                btnEditMode.setEnabled(true);
                btnEditMode.setSelected(false);
            }

            // The temperature parameter is resolved from the tag on tvEcosterTempSet, passed
            // through getKeyForEcoMaxInstIfExists, so its state follows the current mode just as a
            // click would.
            String tempParamFullName = getTempParamToEdit(InterfaceGlobals.getKeyForEcoMaxInstIfExists(tvEcosterTempSet.getTag().toString()));
            if (dsData != null && dsData.isParamInEdition(tempParamFullName)) {
                ecoster_invisible_fragment.setVisibility(View.VISIBLE);
                labelsEcosterTempSet.setVisibility(View.VISIBLE);
                tvEcosterTempSet.setVisibility(View.VISIBLE);
                btnEditTemp.setSelected(true);
                btnEditTemp.setEnabled(false);
            } else if (!dsData.isParamExists(tempParamFullName)) {
                // INVISIBLE keeps the layout space, so the surrounding views do not shift when the
                // temperature block hides.
                labelsEcosterTempSet.setVisibility(View.INVISIBLE);
                ecoster_invisible_fragment.setVisibility(View.INVISIBLE);
                btnEditTemp.setSelected(false);
                btnEditTemp.setEnabled(false);
            } else {
                // The container and labels are made visible again here because an earlier call may
                // have hidden them.
                ecoster_invisible_fragment.setVisibility(View.VISIBLE);
                labelsEcosterTempSet.setVisibility(View.VISIBLE);
                tvEcosterTempSet.setVisibility(View.VISIBLE);
                btnEditTemp.setSelected(false);
                btnEditTemp.setEnabled(true);
            }
        }
    }
}
