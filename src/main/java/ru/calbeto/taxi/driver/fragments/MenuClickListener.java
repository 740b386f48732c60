package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

/**
 * Selects index -1, then updates the buttons and redraws the grid. Errors are reported rather than
 * thrown.
 */
class MenuClickListener implements android.view.View.OnClickListener {

    final ZoneGridPresenter outer;

    MenuClickListener(ZoneGridPresenter outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        try {
            outer.adapter.select( -1 );
            outer.updateButtons();
            outer.gridView.refresh();
        } catch (Exception e) {
            ErrorReporter2.reportError( "Ошибка в меню (<)", e);
        }
    }
}
