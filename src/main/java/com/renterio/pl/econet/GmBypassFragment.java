/*
 * Shows one pager page of a device screen with two editable parameters. Each parameter is reached
 * through an image button whose view tag the shared DeviceScreenData maps to a parameter key.
 * newInstance puts the screen data in the argument bundle, onCreate reads it back into the
 * inherited dsData, and onCreateView inflates the layout, wires clicks and, when data is present,
 * sets the title and calls updateView. A click on an edit button opens a non-cancelable
 * FragmentEditDialog for that parameter, while setFieldsInEditState dims and locks each button's
 * panel while its parameter is in edition; both need the view fields onCreateView assigns.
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

public class GmBypassFragment extends EconetFragment implements View.OnClickListener {

    //UI fields
    TextView tvGMTitle;
    /**
     * Edit button for the first parameter; its edition state also drives the main image and the
     * bottom-right panel overlay.
     */
    ImageButton btnEditGmByPassSter;
    /**
     * Edit button for the second parameter; its edition state drives only the layBypassObsEdit
     * overlay.
     */
    ImageButton btnEditBypassObs;
    Button btnFragmentLeft;
    Button btnFragmentRight;
    LinearLayout layFragmentBottomEditBtn;
    /**
     * Found under the view id btnEditGmByPassView, not under a name matching this field.
     */
    ImageView ivFragmentMainView;
    FrameLayout layFragmentBottomRight;
    FrameLayout layBypassObsEdit;

    /**
     * Factory method to create fragment object.
     * @return instance of this fragment object.
     */
    public static GmBypassFragment newInstance(DeviceScreenData dsData) {
        GmBypassFragment fragment = new GmBypassFragment();
        Bundle args = new Bundle();
        // The data travels as a Serializable under the key "data", the same key onCreate reads
        // back.
        args.putSerializable("data", dsData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments are recreated through this no-argument constructor, so screen data must come
     * through the argument bundle set in newInstance.
     */
    public GmBypassFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments dsData keeps its inherited value, and the null checks below then skip
        // all data binding.
        if (getArguments() != null) {
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.gm_bypass_fragment, container, false);
        //init UI fields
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
        //hide navigation buttons on first/last page
        if (firstPage)
            btnFragmentLeft.setVisibility(View.GONE);
        if (lastPage)
            btnFragmentRight.setVisibility(View.GONE);

        // Without screen data the layout is returned with no title or parameter state applied.
        if (dsData != null) {
            dsData.getParamIndex();
            tvGMTitle.setText(dsData.getTitle());
            updateView();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Stays null unless an edit case finds its parameter, so navigation clicks and unknown
        // keys open no dialog.
        FragmentEditDialog fragment_edit_dialog = null;
        switch (v.getId()) {
            case R.id.btnFragmentLeft:
                pagerPrevPage();
                break;
            case R.id.btnFragmentRight:
                pagerNextPage();
                break;
            case R.id.btnEditGmByPassSter:
                // The tag must be set on the button in the layout, because toString is called on
                // the result of getTag(); an unknown key makes getDeviceParamByKey's result null
                // and no dialog is built.
                String edit_param_name = dsData.getParamNameByGmTag(btnEditGmByPassSter.getTag().toString());
                Param edit_param =  dsData.getDeviceParamByKey(edit_param_name);
                if (edit_param != null) {
                    //check multval fields
                    int multval = edit_param.getGmultval();
                    String[] auti_mode_labels = null;
                    int[] auti_mode_values = null;
                    // getGmultval picks a pair of choice tables by index: with a label table of
                    // length 3, multval 2 uses entry 2, while 3 or -1 leave both arrays null.
                    // Label entries are string-array resource ids resolved here; value entries are
                    // int arrays passed as they are.
                    if (multval >= 0 && InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS.length > multval) {
                        auti_mode_labels = getResources().getStringArray(InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS[multval]);
                        auti_mode_values = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS[multval];
                    }
                    // The title comes from PARAMS_LABELS[202][2] when mainActivity is set and is
                    // "-" otherwise; the dialog also gets the key, the Param, a view id and the
                    // optional choice arrays.
                    fragment_edit_dialog = new FragmentEditDialog(this, mainActivity!=null?mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[202][2]):"-", edit_param_name, edit_param, R.id.btnEditBoilerTemp, auti_mode_labels, auti_mode_values);
                }


                break;
            case R.id.btnEditBypassObs:


                // Reuses the locals declared in the first edit case, since all cases of a switch
                // share one scope.
                edit_param_name = dsData.getParamNameByGmTag(btnEditBypassObs.getTag().toString());
                edit_param =  dsData.getDeviceParamByKey(edit_param_name);
                if (edit_param != null) {
                    //check multval fields
                    int multval = edit_param.getGmultval();
                    String[] auti_mode_labels = null;
                    int[] auti_mode_values = null;
                    if (multval >= 0 && InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS.length > multval) {
                        auti_mode_labels = getResources().getStringArray(InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS[multval]);
                        auti_mode_values = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS[multval];
                    }
                    fragment_edit_dialog = new FragmentEditDialog(this, mainActivity!=null?mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[202][1]):"-", edit_param_name, edit_param, R.id.btnEditBypassObs, auti_mode_labels, auti_mode_values);
                }


                break;


        }
        //show dialog for filed edit
        if (fragment_edit_dialog != null) {
            // Made non-cancelable before it is shown.
            fragment_edit_dialog.setCancelable(false);
            fragment_edit_dialog.show();
        }
    }

    /**
     * Set state of UI fields according with edited fields:
     * - dim the panels of params in edition
     * - disable and select edit buttons of params in edition
     */
    @Override
    public void setFieldsInEditState() {
        // For each button the tag is mapped to a key and isParamInEdition decides between a
        // dimmed, locked state and a normal one.
        if (dsData != null) {
            //reset fields
            String edit_param_key = dsData.getParamNameByGmTag(btnEditGmByPassSter.getTag().toString());
            if (dsData != null && dsData.isParamInEdition(edit_param_key)) {
                // Both branches set this same drawable, so only the overlay and button state
                // differ between them.
                ivFragmentMainView.setImageResource(R.drawable.bypass_dol_pasek_ne);
                // A translucent ColorDrawable laid over the panel; setting null in the other
                // branch removes it.
                layFragmentBottomRight.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));
                // A disabled button gets no clicks, so no second dialog opens for the same
                // parameter; selected marks it visually.
                btnEditGmByPassSter.setEnabled(false);
                btnEditGmByPassSter.setSelected(true);
            } else {
                ivFragmentMainView.setImageResource(R.drawable.bypass_dol_pasek_ne);
                layFragmentBottomRight.setForeground(null);
                btnEditGmByPassSter.setEnabled(true);
                btnEditGmByPassSter.setSelected(false);
            }
            // The second button is checked on its own, so either, both or neither may be in
            // edition at once.
            edit_param_key = dsData.getParamNameByGmTag(btnEditBypassObs.getTag().toString());
            if (dsData != null && dsData.isParamInEdition(edit_param_key)) {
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
