/*
 * Passes the tapped grid-menu item to its controller's select as a Command; the position is used
 * only to fetch the item.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.Command;

class GridMenuClickListener implements AdapterView.OnItemClickListener {
	final GridMenuController owner;

	GridMenuClickListener(GridMenuController owner) {
		this.owner = owner;
	}

	/**
	 * The cast assumes every adapter item is a Command. select ignores null items.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Выбрали пункт меню/действие
		owner.select((Command) parent.getItemAtPosition(position));
	}
}
