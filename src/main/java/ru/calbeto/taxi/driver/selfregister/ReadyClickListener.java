/*
 * Submits the entered value when the ready button is clicked. It picks the raw value, saves it
 * under the field's preference key if one is set, then passes it to submitListener. Any exception
 * is reported.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;

class ReadyClickListener implements View.OnClickListener {
    final SelfRegisterValueFragment fragment;

    ReadyClickListener(SelfRegisterValueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            // without a mask the raw value is not tracked by the watcher, take the text as is
            if (StringUtils.isEmpty(fragment.field.mask)) {
                fragment.lastValue = fragment.valueEdit.getText().toString();
            }
            if (!StringUtils.isEmpty(fragment.field.preferenceKey)) {
                // commit() writes synchronously before the callback runs.
                fragment.prefs.edit().putString(fragment.field.preferenceKey, fragment.lastValue).commit();
            }
            // With a mask, this is the raw value MaskTextWatcher stored, not the text shown on
            // screen.
            fragment.field.submitListener.onValue(fragment.lastValue);
        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
