/*
 * Caches a row's widgets as its tag. Each row kind fills only the fields its layout has and leaves
 * the rest null.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class ItemViewHolder {
  TextView caption;
  TextView selectedValue;
  CheckBox checkBox;
  EditText valueEdit;
  View divider;
  TextView groupText;
  TextView leftText;
  TextView rightText;
  SeekBar seekBar;
}
