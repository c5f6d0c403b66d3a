/*
 * Pager page for the GM bypass screen, with two edit buttons, each tied to a device parameter
 * through its view tag. newInstance stores the screen data under "data" in the arguments and
 * onCreate reads it back, so onCreateView can bind the views, fill the title and refresh from that
 * data. A click resolves the tagged parameter, picks label and value tables by its gmultval index,
 * and shows a non-cancelable edit dialog. setFieldsInEditState dims and locks each button whose
 * parameter is in edition.
 */
package com.renterio.pl.econet;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class old_GmBypassFragment extends EconetFragment implements View.OnClickListener {

    /*
     * Zmienne
     * */
    TextView tvGMTitle;
    LinearLayout layFragmentBottomEditBtn;
    ImageButton btnEditGmByPassSter, btnEditBypassObs;
    FrameLayout layBypassObsEdit;
    ImageView ivFragmentMainView;

    FrameLayout layFragmentBottomRight;
    Button btnFragmentLeft, btnFragmentRight;

    public old_GmBypassFragment() {
    }

    /**
     * Use this factory rather than the empty constructor, because the data travels in the
     * arguments bundle, which the framework keeps when it recreates the fragment.
     */
    static old_GmBypassFragment newInstance(DeviceScreenData dsData) {
        old_GmBypassFragment bypassFragment = new old_GmBypassFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", dsData);
        bypassFragment.setArguments(args);
        return bypassFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, dsData stays as the base class left it, and onCreateView then skips
        // the title and the refresh.
        if (getArguments() != null) {
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.gm_bypass_fragment, container, false);

        tvGMTitle = (TextView) v.findViewById(R.id.tvGMTitle);
        btnEditGmByPassSter = (ImageButton) v.findViewById(R.id.btnEditGmByPassSter);
        btnEditGmByPassSter.setOnClickListener(this);
        btnEditBypassObs = (ImageButton) v.findViewById(R.id.btnEditBypassObs);
        btnEditBypassObs.setOnClickListener(this);
        btnFragmentLeft = (Button) v.findViewById(R.id.btnFragmentLeft);
        btnFragmentLeft.setOnClickListener(this);
        btnFragmentRight = (Button) v.findViewById(R.id.btnFragmentRight);
        btnFragmentRight.setOnClickListener(this);


        layFragmentBottomEditBtn = (LinearLayout) v.findViewById(R.id.layFragmentBottomEditBtn);

        layBypassObsEdit = (FrameLayout) v.findViewById(R.id.layBypassObsEdit);
        ivFragmentMainView = (ImageView) v.findViewById(R.id.btnEditGmByPassView);
        layFragmentBottomRight = (FrameLayout) v.findViewById(R.id.layFragmentBottomRight);

        // firstPage and lastPage come from the base class. The arrow that would leave the pager's
        // range is removed from the layout.
        if (firstPage) {
            btnFragmentLeft.setVisibility(View.GONE);
        }
        if (lastPage) {
            btnFragmentRight.setVisibility(View.GONE);
        }
        if (dsData != null) {

            dsData.getParamIndex();
            tvGMTitle.setText(dsData.getTitle());
            updateView();
        }

        return v;
    }

    public void onClick(View vv) {
        FragmentEditDialog editDialog = null;
        switch (vv.getId()) {
            case R.id.btnFragmentLeft:
                pagerPrevPage();

                break;
            case R.id.btnFragmentRight:
                pagerNextPage();

                break;

            case R.id.btnEditBypassObs:

                // The button's tag in the layout is a GM tag, which is mapped to a parameter name
                // and then to the device parameter.
                String pnameObs = dsData.getParamNameByGmTag(btnEditBypassObs.getTag().toString());
                Param paramObs = dsData.getDeviceParamByKey(pnameObs);
                // An unknown parameter leaves editDialog null, so the click does nothing.
                if (paramObs != null) {
                    String[] sValuesObs = null;
                    int[] valuesArrayObs = null;

                    int gmultval = paramObs.getGmultval();
                    // A gmultval outside the labels table, such as -1, leaves both arrays null.
                    // Otherwise the labels resource and the values row share that index.
                    if (gmultval >= 0 && InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS.length > gmultval) {
                        int labelsResIdObs = InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS[gmultval];
                        sValuesObs = getResources().getStringArray(labelsResIdObs);
                        valuesArrayObs = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS[gmultval];
                    }

                    // The title comes from row 202 of the label table, column 1 for this button
                    // and column 2 for the other. Without an activity it is "-".
                    editDialog = new FragmentEditDialog(this, mainActivity != null ? mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[202][1]) : "-", pnameObs, paramObs, R.id.btnEditBypassObs, sValuesObs, valuesArrayObs);
                }


                break;
            case R.id.btnEditGmByPassSter:
                String pname = dsData.getParamNameByGmTag(btnEditGmByPassSter.getTag().toString());
                Param param = dsData.getDeviceParamByKey(pname);
                if (param != null) {
                    String[] sValues = null;
                    int[] valuesArray = null;

                    int gmultval = param.getGmultval();
                    if (gmultval >= 0 && InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS.length > gmultval) {
                        int labelsResId = InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS[gmultval];
                        sValues = getResources().getStringArray(labelsResId);
                        valuesArray = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS[gmultval];
                    }

                    editDialog = new FragmentEditDialog(this, mainActivity != null ? mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[202][2]) : "-", pname, param, R.id.btnEditBoilerTemp, sValues, valuesArray);
                }
                break;
            default:
                break;
        }
        // The dialog is non-cancelable, so the back key and taps outside don't close it; it closes
        // only through its own buttons.
        if (editDialog != null) {
            editDialog.setCancelable(false);
            editDialog.show();
        }
    }

    @Override
    public void setFieldsInEditState() {
        if (dsData != null) {
            String pname = dsData.getParamNameByGmTag(btnEditGmByPassSter.getTag().toString());
            // A parameter in edition gets a dark translucent overlay, and its button is disabled
            // and selected. An EconetImageButton draws its edit icon only when enabled and not
            // selected, so the icon also disappears.
            if (dsData != null && dsData.isParamInEdition(pname)) {
                ivFragmentMainView.setImageResource(R.drawable.bypass_dol_pasek);
                layFragmentBottomRight.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));
                btnEditGmByPassSter.setEnabled(false);
                btnEditGmByPassSter.setSelected(true);
            } else {
                ivFragmentMainView.setImageResource(R.drawable.bypass_dol_pasek);
                // Clearing the foreground removes the overlay set while the parameter was in
                // edition.
                layFragmentBottomRight.setForeground(null);
                btnEditGmByPassSter.setEnabled(true);
                btnEditGmByPassSter.setSelected(false);
            }
            // The second button is checked on its own, so either parameter can be locked while the
            // other stays editable.
            String pnameObs = dsData.getParamNameByGmTag(btnEditBypassObs.getTag().toString());
            if (dsData != null && dsData.isParamInEdition(pnameObs)) {
                layBypassObsEdit.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));
                btnEditBypassObs.setEnabled(false);
                btnEditBypassObs.setSelected(true);
            } else {
                layBypassObsEdit.setForeground(null);
                btnEditBypassObs.setEnabled(true);
                btnEditBypassObs.setSelected(false);
            }
        }
    }


}
