/*
 * Close listener for the auction panel: a tap only sends a report message with code 67 and the
 * auction's name.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;

class AuctionCloseListener implements View.OnClickListener {
	final AuctionFragment owner;

	AuctionCloseListener(AuctionFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Отмечаем событие
		ReportingToggle.send(new Message2(67, owner.auction.getName()));
	}
}
