/*
 * Advances the fragment's grid by one page, then refreshes the paging buttons and cells; any
 * exception, such as a null adapter before setup, is reported rather than thrown.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class NextPageClickListener implements View.OnClickListener {
    final FormFragment fragment;

    NextPageClickListener(FormFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.adapter.movePage(+1);
            fragment.updateNavButtons();
            fragment.gridView.refreshCells();
        } catch (Exception exc) {
            ErrorReporter2.reportError("Ошибка в меню (>)", exc);
        }
    }
}
