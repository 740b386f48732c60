/*
 * Fills a plain ArrayAdapter from items, putting each item's toString text into the id_lit_text
 * view of the list_item_text layout.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

public class TextListAdapter extends ArrayAdapter {
    public TextListAdapter(Context context, List items) {
        super(context, R.layout.list_item_text, R.id.id_lit_text, items);
    }
}
