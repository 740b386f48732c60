/*
 * The empty onClick has no side effects, so any number of taps while the overlay shows leave the
 * step's state untouched.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

/**
 * Click listener of the wait overlay: it does nothing, it only makes the overlay consume taps so
 * that they do not reach the step beneath it.
 */
class WaitClickListener implements View.OnClickListener {
    final ActivityRegister activity;

    WaitClickListener(ActivityRegister activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
