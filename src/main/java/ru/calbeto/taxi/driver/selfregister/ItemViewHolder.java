/*
 * Holds a row's caption and whichever value widget its field type uses; the widgets it doesn't use
 * stay null.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

public class ItemViewHolder {
    TextView caption;
    EditText editText;
    CheckBox checkBox;

    DatePicker datePicker;
}
