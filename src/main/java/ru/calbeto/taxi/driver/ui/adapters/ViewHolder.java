/*
 * A bare holder with no logic, so a row's views are looked up once and reused when the row is
 * recycled; whoever inflates the row fills its fields.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of CustomizingListAdapter: title, distance, icon, counter text and, for
 * check rows, the box.
 */
public class ViewHolder {
    public View view;
    public TextView title;
    public TextView distance;
    public ImageView icon;
    public TextView counter;
    public CheckBox checkBox;
}
