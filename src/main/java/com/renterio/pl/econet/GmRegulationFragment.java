/*
 * Shows one pager page of a device screen with a single editable parameter, found by mapping the
 * edit button's view tag through the shared DeviceScreenData. newInstance stores the screen data
 * in the argument bundle, onCreate restores it into the inherited dsData, and onCreateView
 * inflates the layout, wires clicks, hides the pager-end navigation buttons and, when data exists,
 * sets the title and calls updateView. onClick moves the pager or opens a non-cancelable edit
 * dialog, and setFieldsInEditState dims the bottom-right panel and locks the button while the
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

public class GmRegulationFragment extends EconetFragment implements View.OnClickListener {

    //UI fields
    TextView tvGMTitle;
    /**
     * Assigned from the layout id btnEditGmRegulationWorkMode, which is the id onClick dispatches
     * on.
     */
    ImageButton btnEditWorkMode;
    Button btnFragmentLeft;
    Button btnFragmentRight;
    LinearLayout layFragmentBottomEditBtn;
    /**
     * Found under the view id btnEditGmRegulationView and set to the same drawable in both edition
     * states.
     */
    ImageView ivFragmentMainView;
    FrameLayout layFragmentBottomRight;

    /**
     * Factory method to create fragment object.
     * @return instance of this fragment object.
     */
    public static GmRegulationFragment newInstance(DeviceScreenData dsData) {
        GmRegulationFragment fragment = new GmRegulationFragment();
        Bundle args = new Bundle();
        // Serializable under "data", matching the key read in onCreate.
        args.putSerializable("data", dsData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recreation uses this constructor, so data comes only through the bundle built in
     * newInstance.
     */
    public GmRegulationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments dsData stays as inherited and the binding in onCreateView is skipped.
        if (getArguments() != null) {
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.gm_regulation_fragment, container, false);
        //init UI fields
        tvGMTitle = (TextView) v.findViewById(R.id.tvGMTitle);
        btnEditWorkMode = (ImageButton) v.findViewById(R.id.btnEditGmRegulationWorkMode);
        btnEditWorkMode.setOnClickListener(this);
        btnFragmentLeft = (Button) v.findViewById(R.id.btnFragmentLeft);
        btnFragmentLeft.setOnClickListener(this);
        btnFragmentRight = (Button) v.findViewById(R.id.btnFragmentRight);
        btnFragmentRight.setOnClickListener(this);
        layFragmentBottomEditBtn = (LinearLayout) v.findViewById(R.id.layFragmentBottomEditBtn);

        ivFragmentMainView = (ImageView) v.findViewById(R.id.btnEditGmRegulationView);
        layFragmentBottomRight = (FrameLayout) v.findViewById(R.id.layFragmentBottomRight);
        //hide navigation buttons on first/last page
        if (firstPage)
            btnFragmentLeft.setVisibility(View.GONE);
        if (lastPage)
            btnFragmentRight.setVisibility(View.GONE);

        // Without screen data the title and parameter state are left as the layout defines them.
        if (dsData != null) {
            dsData.getParamIndex();
            tvGMTitle.setText(dsData.getTitle());
            updateView();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Null unless the edit case finds a Param, so navigation clicks show no dialog.
        FragmentEditDialog fragment_edit_dialog = null;
        switch (v.getId()) {
            case R.id.btnFragmentLeft:
                pagerPrevPage();
                break;
            case R.id.btnFragmentRight:
                pagerNextPage();
                break;
            case R.id.btnEditGmRegulationWorkMode:
                // toString is called on the result of getTag(), so the tag must be set in the
                // layout; it maps to a key, and an unknown key makes getDeviceParamByKey's result
                // null and no dialog is built.
                String edit_param_name = dsData.getParamNameByGmTag(btnEditWorkMode.getTag().toString());
                Param edit_param =  dsData.getDeviceParamByKey(edit_param_name);
                if (edit_param != null) {
                    //check multval fields
                    int multval = edit_param.getGmultval();
                    String[] auti_mode_labels = null;
                    int[] auti_mode_values = null;
                    // The multval index must be zero or more and below the label table's length:
                    // with length 2, multval 1 selects both tables' entry 1, while 2 or -1 leave
                    // both arrays null and the dialog gets no choice lists.
                    if (multval >= 0 && InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS.length > multval) {
                        auti_mode_labels = getResources().getStringArray(InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS[multval]);
                        auti_mode_values = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS[multval];
                    }
                    // Title from PARAMS_LABELS[204][25] when mainActivity is set, otherwise an
                    // empty string.
                    fragment_edit_dialog = new FragmentEditDialog(this, this.mainActivity!=null?this.mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[204][25]):"", edit_param_name, edit_param, R.id.btnEditGmRegulationWorkMode, auti_mode_labels, auti_mode_values);
                }
                break;

        }
        //show dialog for filed edit
        if (fragment_edit_dialog != null) {
            // Non-cancelable before display.
            fragment_edit_dialog.setCancelable(false);
            fragment_edit_dialog.show();
        }
    }

    /**
     * Set state of UI fields according with edited fields:
     * - dim the panel of the param in edition
     * - disable and select the edit button of the param in edition
     */
    @Override
    public void setFieldsInEditState() {
        // Recomputes the key from the tag, then picks the dimmed, locked state or the normal one
        // from isParamInEdition.
        if (dsData != null) {
            //reset fields
            String edit_param_key = dsData.getParamNameByGmTag(btnEditWorkMode.getTag().toString());
            Param edit_param =  dsData.getDeviceParamByKey(edit_param_key);
            if (dsData != null && dsData.isParamInEdition(edit_param_key)) {
                ivFragmentMainView.setImageResource(R.drawable.regstate_dol_pasek);
                // Translucent overlay on the bottom-right panel; the else branch removes it by
                // passing null.
                layFragmentBottomRight.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));
                // Disabled while in edition so no further click opens another dialog; selected
                // shows the state.
                btnEditWorkMode.setEnabled(false);
                btnEditWorkMode.setSelected(true);
            } else {
                ivFragmentMainView.setImageResource(R.drawable.regstate_dol_pasek);
                layFragmentBottomRight.setForeground(null);
                btnEditWorkMode.setEnabled(true);
                btnEditWorkMode.setSelected(false);
            }
        }
    }

}
