/*
 * Shows a client sign popup with a positive and a negative button. Each button's listener calls
 * sendSignResult, with 100 for positive and 0 for negative, and then sends a type 67 Message2
 * carrying clientId.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;

public class ClientSignFragment extends BaseFragment {
    /**
     * Set only through setClientId. If that has not run before a button is clicked, both calls
     * pass null as the id.
     */
    String clientId;

    void sendSignResult(final int state) {
        ServiceManager.getInstance().sendClientSign(clientId, state);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_popup_client_sign , container, false);

        result.findViewById(R.id.sign_positive).setOnClickListener(new SignPositiveListener(this));
        result.findViewById(R.id.sign_negative).setOnClickListener(new SignNegativeListener(this));

        return result;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
