/*
 * Accept-button listener for the order screen that hands each tap to acceptOrderAtPrice.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class OrderAcceptAtPriceListener implements View.OnClickListener {
	final AssignOrderFragment owner;

	OrderAcceptAtPriceListener(AssignOrderFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.acceptOrderAtPrice();
	}
}
