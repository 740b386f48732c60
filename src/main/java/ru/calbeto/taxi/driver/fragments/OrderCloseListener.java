/*
 * Close-button listener for the order screen. A tap calls acceptOrder.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

class OrderCloseListener implements View.OnClickListener {
	final AssignOrderFragment owner;

	OrderCloseListener(AssignOrderFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.acceptOrder();
	}
}
