/*
 * Routes a tap on the ready button to confirmAuction, which sends the auction only if no earlier
 * action has already done so.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class ReadyClickListener
        implements
        View.OnClickListener {
    final AuctionConfirmFragment fragment;

    ReadyClickListener(AuctionConfirmFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.confirmAuction();
    }
}
