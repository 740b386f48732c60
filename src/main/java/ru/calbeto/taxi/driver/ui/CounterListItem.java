/*
 * Wraps a CounterItem as a list row whose text is the counter's title.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

/**
 * A list row that shows a CounterItem.
 */
public class CounterListItem extends ListItem {
    CounterItem counter;

    public CounterListItem(String key, CounterItem counter) {
        // A null title becomes "", so text and title of this row are never null.
        super(key, counter.getTitle() == null ? "" : counter.getTitle().toString());
        this.counter = counter;
    }

    public CounterItem getCounter() {
        return counter;
    }

    /**
     * Caches the row's view in the inherited view field.
     */
    public void setView(View view) {
        this.view = view;
    }
}
