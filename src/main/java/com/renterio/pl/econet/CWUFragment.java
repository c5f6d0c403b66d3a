/*
 * Shows the hot-water mode and set temperature of one device screen and opens an edit dialog for
 * either value. newInstance stores the DeviceScreenData in the arguments, onCreate reads it back
 * into dsData, and onCreateView binds the views and calls updateView when data is present. Each
 * view's tag is turned into a parameter name with getParamNameByTag, and that name is used for
 * lookups in dsData. setFieldsInEditState is what enables the edit buttons, depending on whether
 * each parameter exists and whether it is currently being edited; isEcoMaxInst switches the mode
 * list and blocks temperature editing.
 */
package com.renterio.pl.econet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CWUFragment extends EconetFragment implements View.OnClickListener {
    TextView tvCWUMode;
    TextView tvCWUSetTemp;
    ImageButton btnEditMode;
    ImageButton btnEditTemp;
    /**
     * Container whose visibility follows the set-temperature parameter in setFieldsInEditState,
     * hidden together with tvCWUSetTemp when that parameter is absent.
     */
    LinearLayout layFragmentBottomRight;

    /**
     * Passes the screen data through the fragment arguments under "data", so the fragment can be
     * rebuilt by the system with the same data; onCreate reads the same key.
     */
    public static CWUFragment newInstance(DeviceScreenData paramData) {
        CWUFragment cwuFragment = new CWUFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", paramData);
        cwuFragment.setArguments(bundle);
        return cwuFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.cwu_fragment, container, false);

        // Both edit buttons start disabled; only setFieldsInEditState turns them on once the
        // parameters are known to exist and are not being edited.
        btnEditTemp = (ImageButton) v.findViewById(R.id.btnEditCWUTemp);
        btnEditTemp.setOnClickListener(this);
        btnEditTemp.setEnabled(false); // do zadbania aby byl disabled jesli regulator = ecoMax

        btnEditMode = (ImageButton) v.findViewById(R.id.btnEditCWUMode);
        btnEditMode.setOnClickListener(this);
        btnEditMode.setEnabled(false);

        tvCWUMode = (TextView) v.findViewById(R.id.tvCWUMode);
        tvCWUSetTemp = (TextView) v.findViewById(R.id.tvCWUSetTemp);

        layFragmentBottomRight = (LinearLayout) v.findViewById(R.id.layFragmentBottomRight);


        if (dsData!=null) {
            updateView();
        }
        return v;
    }

    @Override
    public void updateView() {
        super.updateView();

        // Uses two lines when the mode text holds more than one space-separated word, e.g. "Eco
        // mode" splits into 2 parts so max lines is 2, while "Auto" stays at 1.
        if (tvCWUMode.getText().toString().split(" ").length>1) {
            tvCWUMode.setMaxLines(2);
        } else {
            tvCWUMode.setMaxLines(1);
        }

        // From API 26 the text scales itself between 10 and 20 sp in 1 sp steps; older versions
        // only shrink single-line text longer than 10 characters to a fixed 12 sp.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            tvCWUMode.setAutoSizeTextTypeUniformWithConfiguration(10, 20, 1, TypedValue.COMPLEX_UNIT_SP);
            tvCWUMode.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        } else if (tvCWUMode.getMaxLines()==1) {
            if (tvCWUMode.getText().length()>10) {
                tvCWUMode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int resource = view.getId();
        int editRes = 0;
        FragmentEditDialog cwuEditDialog = null;
        String screenLabel = "-";
        String paramName = "-";
        Param param = null;

        switch(resource) {
            case R.id.btnEditCWUMode:
                editRes = R.id.btnEditCWUMode;
                // The mode parameter name comes from the mode text view's tag; when the device has
                // no such parameter, param is null and no dialog is built.
                paramName = dsData.getParamNameByTag(tvCWUMode.getTag().toString());
                param = dsData.getDeviceParamByKey(paramName);
                if (param != null) {
                    // Both branches use the same screen label; only the list of selectable modes
                    // differs, cwu_inst_modes when isEcoMaxInst is true and cwu_modes otherwise.
                    if (isEcoMaxInst()) {
                        if (mainActivity!=null) {
                            screenLabel = mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[4][3]);
                        }

                        cwuEditDialog = new FragmentEditDialog(this, screenLabel, paramName, param, editRes,
                                getResources().getStringArray(R.array.cwu_inst_modes), null);

                    } else {
                        if (mainActivity!=null) {
                            screenLabel = mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[4][3]);
                        }

                        cwuEditDialog = new FragmentEditDialog(this, screenLabel, paramName, param, editRes,
                                getResources().getStringArray(R.array.cwu_modes), null);
                    }
                }
                break;
            case R.id.btnEditCWUTemp:
                // Temperature editing is offered only when isEcoMaxInst is false; its name comes
                // from the button's own tag and the dialog gets no option list, so a plain value
                // is edited.
                if (!isEcoMaxInst()) {
                    editRes = R.id.btnEditCWUTemp;
                    paramName = dsData.getParamNameByTag(btnEditTemp.getTag().toString());
                    param = dsData.getDeviceParamByKey(paramName);

                    if (param != null) {
                        if (mainActivity!=null) {
                            screenLabel = mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[4][1]);
                        }

                        cwuEditDialog = new FragmentEditDialog(this, screenLabel, paramName, param, editRes,
                                null, null);
                    }
                }
                break;
        }

        // Only a dialog that was actually built is shown, and it cannot be dismissed by
        // cancelling, so the user must confirm or close it explicitly.
        if (cwuEditDialog!=null) {
            cwuEditDialog.setCancelable(false);
            cwuEditDialog.show();
        }

    }

    @Override
    public void setFieldsInEditState() {
        String paramName = "";

        // Each field can be in one of three states: being edited (button disabled but selected,
        // field visible), missing on the device (field hidden, button disabled) or available
        // (field visible, button enabled).
        if (dsData!=null) {
            paramName = dsData.getParamNameByTag(tvCWUMode.getTag().toString());

            if (dsData!=null && dsData.isParamInEdition(paramName)) {
                btnEditMode.setEnabled(false);
                btnEditMode.setSelected(true);
                tvCWUMode.setVisibility(View.VISIBLE);
            } else {
                if (!dsData.isParamExists(paramName)) {
                    tvCWUMode.setVisibility(View.INVISIBLE);
                    btnEditMode.setEnabled(false);
                    btnEditMode.setSelected(false);
                } else {
                    tvCWUMode.setVisibility(View.VISIBLE);
                    btnEditMode.setEnabled(true);
                    btnEditMode.setSelected(false);
                }
            }

            paramName = dsData.getParamNameByTag(btnEditTemp.getTag().toString());

            // With isEcoMaxInst true, only the temperature button is touched and the visibility of
            // the temperature views is left as it is.
            if (isEcoMaxInst()) {
                btnEditTemp.setEnabled(false);
            } else {
                if (dsData!=null && dsData.isParamInEdition(paramName)) {
                    layFragmentBottomRight.setVisibility(View.VISIBLE);
                    tvCWUSetTemp.setVisibility(View.VISIBLE);
                    btnEditTemp.setEnabled(false);
                    btnEditTemp.setSelected(true);
                } else {
                    if (!dsData.isParamExists(paramName)) {
                        layFragmentBottomRight.setVisibility(View.INVISIBLE);
                        tvCWUSetTemp.setVisibility(View.INVISIBLE);
                        btnEditTemp.setEnabled(false);
                        btnEditTemp.setSelected(false);
                    } else {
                        layFragmentBottomRight.setVisibility(View.VISIBLE);
                        tvCWUSetTemp.setVisibility(View.VISIBLE);
                        btnEditTemp.setEnabled(true);
                        btnEditTemp.setSelected(false);
                    }
                }
            }
        }
    }
}
