/*
 * Text watcher that copies the edited text into the fragment's lastValue after each change,
 * reading the fragment's field afresh every time; the before and on-change hooks do nothing.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.text.Editable;
import android.text.TextWatcher;

import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * Keeps the fragment's raw value equal to the typed text when no MaskTextWatcher formats the field
 * (no mask, or a mask on a field that is neither Int nor Phone).
 */
class ValueChangeWatcher implements TextWatcher {
    final SelfRegisterValueFragment fragment;

    ValueChangeWatcher(SelfRegisterValueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        ValueFieldInfo field = fragment.field;
        // A masked field of type Int or Phone is skipped, so lastValue stays as another watcher
        // left it; a masked field of any other type, or any field without a mask, takes the text
        // as typed.
        if (StringUtils.isEmpty(field.mask) || (field.type != FieldType.Int && field.type != FieldType.Phone)) {
            fragment.lastValue = editable.toString();
        }
    }
}
