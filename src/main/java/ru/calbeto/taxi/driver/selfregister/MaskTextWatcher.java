/*
 * Reformats the value EditText through the field's mask after each edit. It keeps the fragment's
 * lastValue (raw characters) and lastFormatted (shown text) in step.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.text.Editable;
import android.text.TextWatcher;

import ru.calbeto.taxi.driver.util.StringUtils;

class MaskTextWatcher implements TextWatcher {
    private boolean selfUpdating;
    final SelfRegisterValueFragment fragment;

    MaskTextWatcher(SelfRegisterValueFragment fragment) {
        this.fragment = fragment;
        selfUpdating = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String input = editable.toString();

        StringBuilder resultRawValue = new StringBuilder();
        // applyMask gets the previous formatted and raw text, and it fills resultRawValue with the
        // raw characters of the new input.
        String formatted = StringUtils.applyMask(input, fragment.field.mask, resultRawValue, fragment.lastFormatted, fragment.lastValue);

        String rawValue;
        String resultRaw = resultRawValue.toString();

        // text got shorter but the raw value did not change: a mask character was erased, drop the last raw character
        if (resultRaw.length() > 0 && resultRaw.equalsIgnoreCase(fragment.lastValue) && fragment.lastFormatted.length() > input.length()) {
            // For example, if lastValue was 123 and erasing a separator shortens the text while
            // the raw value stays 123, the stored raw value becomes 12.
            rawValue = resultRaw.substring(0, resultRaw.length() - 1);
        } else {
            rawValue = resultRaw;
        }

        // Stored on both the outer and the nested call. On the nested call the text equals
        // lastFormatted, so the shortening branch cannot trigger.
        fragment.lastValue = rawValue;

        // setText below calls this watcher again; the flag skips that nested call
        if (!selfUpdating) {
            selfUpdating = true;
            fragment.lastFormatted = formatted.toString();
            fragment.valueEdit.setText(fragment.lastFormatted);
            fragment.valueEdit.setSelection(fragment.valueEdit.getText().length());
        } else {
            selfUpdating = false;
        }

    }
}
