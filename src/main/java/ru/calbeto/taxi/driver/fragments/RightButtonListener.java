/*
 * Pages the menu grid one page forward when the right arrow is tapped, then re-enables the arrows
 * and redraws the cells; any exception is reported rather than thrown.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class RightButtonListener implements View.OnClickListener {
    final MenuFragment owner;

    RightButtonListener(MenuFragment menuFragment) {
        owner = menuFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            owner.adapter.movePage(1);
            owner.updateButtons();
            owner.menuGrid.refreshCells();
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка в меню (>)", e);
        }
    }
}
