/*
 * Next-page arrow of the grid menu: moves the controller's adapter forward one page, then
 * refreshes the buttons and cells.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class NextMenuPageListener implements View.OnClickListener {
	final GridMenuController owner;

	NextMenuPageListener(GridMenuController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			// Moves one page forward, then syncs the buttons and redraws. Errors are reported, not
			// thrown.
			owner.adapter.movePage(+1);
			owner.updateButtons();
			owner.gridView.refreshCells();
		} catch (Exception e) {
			// Same report label as the zone grid's next arrow, so only the stack trace tells the
			// two apart.
			ErrorReporter2.reportError("Ошибка в меню (>)", e);
		}
	}
}
