/*
 * Previous-page arrow of the zone grid, the mirror of NextCellsPageListener with a step of -1.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

/**
 * Moves one page back, then updates the buttons and redraws the grid. Errors are reported rather than
 * thrown.
 */
class PrevCellsPageListener implements android.view.View.OnClickListener {

    final ZoneGridPresenter outer;

    PrevCellsPageListener(ZoneGridPresenter outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        try {
            // Page limits are left to the adapter's movePage; this listener does not check for the
            // first page.
            outer.adapter.movePage( -1 );
            outer.updateButtons();
            outer.gridView.refreshCells();
        } catch (Exception e) {
            ErrorReporter2.reportError( "Ошибка в меню (<)", e);
        }
    }
}
