/*
 * Adds two public flags to a ListItem; both start false and nothing in this class changes them.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A check-box row: checked is its box, expanded whether its details are open.
 */
public class SimpleListItem extends ListItem {
    public boolean checked;
    public boolean expanded;

    public SimpleListItem(String key, String text) {
        super(key, text);
    }
}
