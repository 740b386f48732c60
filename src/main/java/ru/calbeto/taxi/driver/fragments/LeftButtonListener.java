package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorHandler;

class LeftButtonListener implements View.OnClickListener {
    final MenuFragment owner;

    LeftButtonListener(MenuFragment menuFragment) {
        owner = menuFragment;
    }

    /**
     * Steps back one page, then updates the arrow states before redrawing the visible cells.
     * Errors are reported, not thrown.
     */
    @Override
    public void onClick(View v) {
        try {
            owner.adapter.scrollPages(-1);
            owner.updateButtons();
            owner.menuGrid.refreshPage();
        } catch (Exception e) {
            ErrorHandler.reportError("Ошибка в меню (<)", e);
        }
    }
}
