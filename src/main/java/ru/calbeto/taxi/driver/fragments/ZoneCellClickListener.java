/*
 * Looks up the tapped cell's Command by position and passes it to the presenter's onCellClick.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.Command;

/**
 * Forwards a grid cell tap to the owning presenter.
 */
class ZoneCellClickListener implements AdapterView.OnItemClickListener{
    final ZoneGridPresenter owner;

    ZoneCellClickListener(ZoneGridPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Assumes every adapter item is a Command. Anything else throws ClassCastException.
        Command c = (Command) parent.getItemAtPosition(position);
        // The presenter gets only the Command; the position, view and id stay here.
        owner.onCellClick(c);
    }

}
