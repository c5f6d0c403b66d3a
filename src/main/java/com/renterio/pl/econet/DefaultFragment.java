/*
 * Fallback screen fragment that only shows the screen title from its DeviceScreenData; it has no
 * editable fields, so setFieldsInEditState does nothing.
 */
package com.renterio.pl.econet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DefaultFragment extends EconetFragment {

    TextView tvDefaultTitle;

    /**
     * Stores the data under the same "data" key that onCreate reads back.
     */
    public static DefaultFragment newInstance(DeviceScreenData paramData) {
        DefaultFragment defaultFragment = new DefaultFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", paramData);
        defaultFragment.setArguments(bundle);
        return defaultFragment;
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
        v = inflater.inflate(R.layout.default_fragment, container, false);

        tvDefaultTitle = (TextView) v.findViewById(R.id.tvDefaultTitle);

        // Without screen data, the title view keeps whatever the layout sets.
        if (dsData!=null) {
            dsData.getParamIndex();

            tvDefaultTitle.setText(dsData.getTitle());
        }

        return v;
    }

    @Override
    public void setFieldsInEditState() {
    }
}
