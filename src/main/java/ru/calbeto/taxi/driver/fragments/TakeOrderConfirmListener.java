/*
 * Handles the take button by passing the tap to TakeOrderFragment.takeOrder, which acts at most
 * once per fragment.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class TakeOrderConfirmListener implements View.OnClickListener {
    final TakeOrderFragment owner;

    TakeOrderConfirmListener(TakeOrderFragment takeOrderFragment) {
        owner = takeOrderFragment;
    }

    @Override
    public void onClick(View v) {
        owner.takeOrder();
    }
}
