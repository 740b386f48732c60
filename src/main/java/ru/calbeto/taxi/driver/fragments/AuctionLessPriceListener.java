/*
 * Moves the auction's selected price one step down, shows its label and refreshes the prompt text.
 * Any exception is sent to ErrorReporter.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class AuctionLessPriceListener implements View.OnClickListener {
	final AuctionFragment owner;

	AuctionLessPriceListener(AuctionFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			owner.auction.movePrice(-1);
			owner.priceView.setText(owner.auction.getSelectedPrice().label);
			owner.updatePromptText();
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
}
