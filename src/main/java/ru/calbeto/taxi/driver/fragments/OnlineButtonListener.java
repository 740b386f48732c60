package ru.calbeto.taxi.driver.fragments;

import android.view.View;

/**
 * Online button tap forwards to goOnline, which selects command 0.
 */
class OnlineButtonListener implements View.OnClickListener {

    final DriverInfoFragment outer;

    OnlineButtonListener(DriverInfoFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.goOnline();
    }
}
