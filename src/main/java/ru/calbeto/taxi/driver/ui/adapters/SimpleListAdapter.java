/*
 * Backs a ListView of check rows from a Vector of SimpleListItem: getView fills a recycled or
 * newly inflated row, and the box writes back into the item. The Vector itself therefore holds the
 * checked state that the caller reads later, and setItems swaps the list and redraws.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.SimpleListItem;

/**
 * Check rows (SimpleListItem) in R.layout.list_item_check: the text, and a box that follows and
 * sets the item's checked flag.
 */
public class SimpleListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Kept, not copied. Every element must be a SimpleListItem, or getView throws
     * ClassCastException.
     */
    Vector items;

    public SimpleListAdapter(LayoutInflater inflater, Vector items) {
        this.inflater = inflater;
        this.items = items == null ? new Vector() : items;
    }

    public void setItems(Vector items) {
        this.items = items == null ? new Vector() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_check, parent, false);
        final SimpleListItem item = (SimpleListItem) items.get(position);
        ((TextView) view.findViewById(R.id.lich_text_field)).setText(item.toString());
        CheckBox box = (CheckBox) view.findViewById(R.id.lich_check_field);
        // A recycled row still carries the previous item's listener; without clearing it,
        // setChecked below would write this item's state into that other item.
        box.setOnCheckedChangeListener(null);
        box.setChecked(item.checked);
        box.setOnCheckedChangeListener(new CheckedListener(item));
        return view;
    }

    static class CheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        final SimpleListItem item;

        CheckedListener(SimpleListItem item) {
            this.item = item;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
            item.checked = checked;
        }
    }
}
