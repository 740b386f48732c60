/*
 * Inflates a fixed layout and adds no listeners or data of its own.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * Relies on BaseFormFragment for everything beyond the layout.
 */
public final class SelfRegisterInitFragment extends BaseFormFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame__self_register__init, container, false);

        return view;
    }
}
