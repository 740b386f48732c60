/*
 * Holds the array and display settings that AbstractWheel reads: getItemsCount and isCyclic decide
 * which indexes are shown, and getItem builds one fresh view per call.
 */
package ru.calbeto.taxi.driver.ui.controls.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a wheel: each shown as getItemText in itemTextId of itemLayout (a plain TextView when
 * no layout is set). cyclic wheels go round past the ends.
 */
public class WheelItemAdapter {
    protected Context context;
    protected Object[] items;
    /**
     * 0 means unset for both ids, since resource ids are never 0.
     */
    int itemLayout;
    int itemTextId;
    boolean cyclic;

    public WheelItemAdapter(Context context, Object[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setItemTextId(int itemTextId) {
        this.itemTextId = itemTextId;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getItemsCount() {
        // A null array counts as empty, which the wheel treats as nothing to select.
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        return items[index] == null ? "" : items[index].toString();
    }

    public View getItem(int index, ViewGroup parent) {
        // Inflated without attaching, since the wheel adds it itself. With a layout but no text
        // id, the root itself must be a TextView; otherwise, or when the id is not found, the view
        // comes back without text.
        View view = itemLayout != 0 ? LayoutInflater.from(context).inflate(itemLayout, parent, false) : new TextView(context);
        View text = itemTextId != 0 ? view.findViewById(itemTextId) : view;
        if (text instanceof TextView)
            ((TextView) text).setText(getItemText(index));
        return view;
    }
}
