/*
 * Steps the order's time selection one choice back when the minus button is tapped and shows the
 * new choice's label; exceptions are only logged, so the screen stays as it was.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class LessTimeListener implements View.OnClickListener {
    final TakeOrderFragment owner;

    LessTimeListener(TakeOrderFragment takeOrderFragment) {
        owner = takeOrderFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            owner.orderSource.moveSelection(-1);
            owner.timeView.setText(owner.orderSource.getSelected().label);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
