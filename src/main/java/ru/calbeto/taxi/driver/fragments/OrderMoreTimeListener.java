/*
 * Moves the order's selected time one step up and shows its label. Any exception is sent to
 * ErrorReporter.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class OrderMoreTimeListener implements View.OnClickListener {
	final AssignOrderFragment owner;

	OrderMoreTimeListener(AssignOrderFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			owner.order.moveSelection(1);
			owner.timeView.setText(owner.order.getSelected().label);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
}
