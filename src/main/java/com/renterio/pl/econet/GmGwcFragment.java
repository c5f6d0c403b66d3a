/*
 * Shows one pager page of a device screen with a single editable parameter, whose key comes from
 * passing the edit button's view tag to the shared DeviceScreenData. newInstance packs the screen
 * data into the argument bundle, onCreate restores it into the inherited dsData, and onCreateView
 * inflates the layout, wires clicks, hides the navigation button at either end of the pager and,
 * given data, sets the title and calls updateView. onClick either moves the pager or opens a
 * non-cancelable edit dialog, and setFieldsInEditState dims the bottom-right panel and locks the
 * button while the parameter is in edition.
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

public class GmGwcFragment extends EconetFragment implements View.OnClickListener {

    //UI fields
    TextView tvGMTitle;
    /**
     * Only edit button on this page; its tag selects the parameter and its id is passed on to the
     * dialog.
     */
    ImageButton btnEditGmGwcDelta;
    Button btnFragmentLeft;
    Button btnFragmentRight;
    LinearLayout layFragmentBottomEditBtn;
    /**
     * Found under the view id btnEditGmGwcView; setFieldsInEditState gives it the same drawable in
     * either state.
     */
    ImageView ivFragmentMainView;
    FrameLayout layFragmentBottomRight;

    /**
     * Factory method to create fragment object.
     * @return instance of this fragment object.
     */
    public static GmGwcFragment newInstance(DeviceScreenData dsData) {
        GmGwcFragment fragment = new GmGwcFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable under "data", the key onCreate reads.
        args.putSerializable("data", dsData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the fragment is recreated, which is why data goes through the bundle instead.
     */
    public GmGwcFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments dsData is left as inherited, and the null check in onCreateView then
        // skips binding.
        if (getArguments() != null) {
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.gm_gwc_fragment, container, false);
        //init UI fields
        tvGMTitle = (TextView) v.findViewById(R.id.tvGMTitle);
        btnEditGmGwcDelta = (ImageButton) v.findViewById(R.id.btnEditGmGwcDelta);
        btnEditGmGwcDelta.setOnClickListener(this);
        btnFragmentLeft = (Button) v.findViewById(R.id.btnFragmentLeft);
        btnFragmentLeft.setOnClickListener(this);
        btnFragmentRight = (Button) v.findViewById(R.id.btnFragmentRight);
        btnFragmentRight.setOnClickListener(this);
        layFragmentBottomEditBtn = (LinearLayout) v.findViewById(R.id.layFragmentBottomEditBtn);

        ivFragmentMainView = (ImageView) v.findViewById(R.id.btnEditGmGwcView);
        layFragmentBottomRight = (FrameLayout) v.findViewById(R.id.layFragmentBottomRight);
        //hide navigation buttons on first/last page
        if (firstPage)
            btnFragmentLeft.setVisibility(View.GONE);
        if (lastPage)
            btnFragmentRight.setVisibility(View.GONE);

        // When dsData is null the page keeps its layout defaults for the title.
        if (dsData != null) {
            dsData.getParamIndex();
            tvGMTitle.setText(dsData.getTitle());
            updateView();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Remains null for navigation clicks or when no Param matches, so nothing is shown.
        FragmentEditDialog fragment_edit_dialog = null;
        switch (v.getId()) {
            case R.id.btnFragmentLeft:
                pagerPrevPage();
                break;
            case R.id.btnFragmentRight:
                pagerNextPage();
                break;
            case R.id.btnEditGmGwcDelta:
                // The button's tag must be set, as toString is called on the result of getTag();
                // the string maps to a key and the key to a Param.
                String edit_param_name = dsData.getParamNameByGmTag(btnEditGmGwcDelta.getTag().toString());
                Param edit_param =  dsData.getDeviceParamByKey(edit_param_name);
                if (edit_param != null) {
                    //check multval fields
                    int multval = edit_param.getGmultval();
                    String[] auti_mode_labels = null;
                    int[] auti_mode_values = null;
                    // A negative multval, or one not below the label table's length, leaves both
                    // choice arrays null; for example, with length 4, multval 3 is used and
                    // multval 4 is not.
                    if (multval >= 0 && InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS.length > multval) {
                        auti_mode_labels = getResources().getStringArray(InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS[multval]);
                        auti_mode_values = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS[multval];
                    }
                    // Title from PARAMS_LABELS[204][0], or an empty string while mainActivity is
                    // null.
                    fragment_edit_dialog = new FragmentEditDialog(this, this.mainActivity!=null?this.mainActivity.getString(InterfaceGlobals.PARAMS_LABELS[204][0]):"", edit_param_name, edit_param, R.id.btnEditGmGwcDelta, auti_mode_labels, auti_mode_values);
                }
                break;

        }
        //show dialog for filed edit
        if (fragment_edit_dialog != null) {
            // The dialog is shown non-cancelable.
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
        // Looks up the key from the tag again on each call, then toggles overlay, enabled and
        // selected state by isParamInEdition.
        if (dsData != null) {
            //reset fields
            String edit_param_key = dsData.getParamNameByGmTag(btnEditGmGwcDelta.getTag().toString());
            if (dsData != null && dsData.isParamInEdition(edit_param_key)) {
                ivFragmentMainView.setImageResource(R.drawable.regstate_dol_pasek);
                // Translucent overlay over the bottom-right panel; the else branch clears it with
                // null.
                layFragmentBottomRight.setForeground(new ColorDrawable(getResources().getColor(R.color.transpblackloader)));
                // Disabling stops further clicks, so no second dialog opens while the parameter is
                // in edition.
                btnEditGmGwcDelta.setEnabled(false);
                btnEditGmGwcDelta.setSelected(true);
            } else {
                ivFragmentMainView.setImageResource(R.drawable.regstate_dol_pasek);
                layFragmentBottomRight.setForeground(null);
                btnEditGmGwcDelta.setEnabled(true);
                btnEditGmGwcDelta.setSelected(false);
            }
        }
    }

}
