package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class NextPageClickListener implements View.OnClickListener {
	final GridMenuController owner;

	NextPageClickListener(GridMenuController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			// Moves one page forward, then syncs the buttons and redraws. Errors are reported, not
			// thrown.
			owner.adapter.scrollPage(+1);
			owner.updateButtons();
			owner.gridView.refreshPage();
		} catch (Exception e) {
			ErrorReporter2.reportError("Ошибка в меню (>)", e);
		}
	}
}
