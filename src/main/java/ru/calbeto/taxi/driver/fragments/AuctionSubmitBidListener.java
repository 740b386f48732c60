/*
 * Submit-area listener that hands each tap to the fragment's submitBid.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class AuctionSubmitBidListener implements View.OnClickListener {
	final AuctionFragment owner;

	AuctionSubmitBidListener(AuctionFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.submitBid();
	}
}
