/*
 * Runs the value fragment's cancel callback when cancel is clicked, and reports any exception
 * through both error reporters instead of letting it propagate.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class CancelClickListener implements View.OnClickListener {
    final SelfRegisterValueFragment fragment;

    CancelClickListener(SelfRegisterValueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            fragment.field.cancelListener.onCancel();
        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
