/*
 * Hands the tapped menu entry to the owning MenuFragment's onMenuItemClick; that hand-off is all a
 * tap does.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.Command;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final MenuFragment owner;

    MenuItemClickListener(MenuFragment menuFragment) {
        owner = menuFragment;
    }

    /**
     * Every item from MenuCallback.getItems() must be a Command, or this cast throws
     * ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is fetched from the adapter by position; the id argument is not used.
        Command command = (Command) parent.getItemAtPosition(position);
        owner.onMenuItemClick(command);
    }
}
