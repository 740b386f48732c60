/*
 * Previous-page arrow of the grid menu: moves the controller's adapter back one page, then updates
 * the buttons and redraws.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class PrevMenuPageListener implements View.OnClickListener {
	final GridMenuController owner;

	PrevMenuPageListener(GridMenuController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			// A null adapter or grid throws here and is reported instead of crashing the click.
			owner.adapter.movePage(-1);
			owner.updateButtons();
			owner.gridView.refreshCells();
		} catch (Exception e) {
			// Shares its label with the zone grid's back arrow.
			ErrorReporter2.reportError("Ошибка в меню (<)", e);
		}
	}
}
