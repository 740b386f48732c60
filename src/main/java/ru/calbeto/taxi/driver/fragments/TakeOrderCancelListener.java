/*
 * Handles the close button by passing the tap to TakeOrderFragment.cancelOrder, which acts at most
 * once per fragment.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class TakeOrderCancelListener implements View.OnClickListener {
    final TakeOrderFragment owner;

    TakeOrderCancelListener(TakeOrderFragment takeOrderFragment) {
        owner = takeOrderFragment;
    }

    @Override
    public void onClick(View v) {
        owner.cancelOrder();
    }
}
