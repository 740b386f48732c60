/*
 * Order matters: the page moves first, so updateButtons and refreshCells both see the new page.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

/**
 * The zone grid's next-page arrow, the counterpart of PrevCellsPageListener: moves one page on, then
 * updates the buttons and redraws the grid. Errors are reported rather than thrown.
 */
class NextCellsPageListener implements View.OnClickListener {

    final ZoneGridPresenter outer;

    NextCellsPageListener(ZoneGridPresenter outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        try {
            outer.adapter.movePage( +1 );
            outer.updateButtons();
            outer.gridView.refreshCells();
        } catch (Exception e) {
            // The label names the arrow, > here and < in the previous-page listener, so reports
            // tell the two apart.
            ErrorReporter2.reportError( "Ошибка в меню (>)", e);
        }
    }
}
