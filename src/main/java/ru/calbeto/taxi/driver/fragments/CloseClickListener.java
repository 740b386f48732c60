/*
 * Routes a tap on the close button to the fragment's cancelAuction, which does nothing once the
 * auction is already confirmed.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class CloseClickListener
        implements
        View.OnClickListener {
    final AuctionConfirmFragment fragment;

    CloseClickListener(AuctionConfirmFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.cancelAuction();
    }
}
