/*
 * Click listener on the rating caption that forwards each tap to requestServiceUpdate, which asks
 * the service for fresh driver stats.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class ServiceClickListener implements View.OnClickListener {

    final DriverInfoFragment outer;

    ServiceClickListener(DriverInfoFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.requestServiceUpdate();
    }
}
