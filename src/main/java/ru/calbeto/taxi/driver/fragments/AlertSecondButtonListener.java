/*
 * Click listener that runs the second action stored in the owning alert fragment's alertData.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class AlertSecondButtonListener implements View.OnClickListener {
	final AlertFragment owner;

	AlertSecondButtonListener(AlertFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			// The action is looked up at click time, and any failure, including unset data, is
			// reported rather than thrown.
			owner.alertData.secondAction.onClick(null);
		} catch (Exception e) {
			ErrorReporter2.reportError("Ошибка в меню (>)", e);
		}
	}
}
