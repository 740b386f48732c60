/*
 * Stands in for a list that has not arrived yet. Its key is derived from the list id and its text
 * is empty.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * A placeholder row that stands for a list still to be fetched: list id (a command such as 83)
 * and its parameter. Adapters show a spinner for it and ask their CommandListener.markPending;
 * the reply replaces the row. Its key starts with StringUtils.HEADER_KEY_PREFIX.
 */
public class HeaderListItem extends ListItem {
    int listId;
    int param;

    public HeaderListItem(int listId, int param) {
        // The key uses listId only. Two placeholders for the same list with different params
        // therefore share one key.
        super(ru.calbeto.taxi.driver.util.StringUtils.HEADER_KEY_PREFIX + listId, "");
        this.listId = listId;
        this.param = param;
    }

    public int getListId() {
        return listId;
    }

    public int getParam() {
        return param;
    }
}
