/*
 * A platform Fragment whose static factory attaches an empty argument Bundle. Its view callback
 * inflates custom_numeric_keyboard without a parent, discards the result and returns null.
 */
package com.renterio.pl.econet;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * FRAGMENT NIE DO ZASTOSOWANIA !!! onCreateView NIE ZWRACA WIDOKU
 */

public class EconetNumericKeyboard extends Fragment {

    private Button[] numbers;

    public static EconetNumericKeyboard newInstance() {
        Bundle args = new Bundle();
        EconetNumericKeyboard fragment = new EconetNumericKeyboard();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the inflated layout's root layout params are not applied.
        inflater.inflate(R.layout.custom_numeric_keyboard, null);

        return null;
    }
}
