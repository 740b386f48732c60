/*
 * Moves the auction's selected time one step down and shows its label. Any exception is sent to
 * ErrorReporter.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class AuctionLessTimeListener implements View.OnClickListener {
	final AuctionFragment owner;

	AuctionLessTimeListener(AuctionFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			owner.auction.moveTime(-1);
			owner.timeView.setText(owner.auction.getSelectedTime().label);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
}
