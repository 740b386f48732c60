/*
 * Models a list row that starts with an empty value and waits for a server result. setResult
 * copies the result's text into text and title and its value into value, and hasResult reports
 * whether a result has been set.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.data.CommandResult;

/**
 * A row whose value comes from the server: the result for key in list listId (fallback is the
 * third request argument). Until setResult, adapters show a spinner. pendingRequest is the
 * request in flight, if any.
 */
public class ActionItem extends ListItem {
    int listId;
    int fallback;
    CommandResult result;
    public Object pendingRequest;

    public ActionItem(int listId, String key, int fallback) {
        super(key, "");
        this.listId = listId;
        this.fallback = fallback;
    }

    public int getListId() {
        return listId;
    }

    public int getFallback() {
        return fallback;
    }

    public boolean hasResult() {
        return result != null;
    }

    public void setResult(CommandResult result) {
        this.result = result;
        // A null result makes hasResult false again but leaves the text and value shown before.
        if (result != null) {
            this.text = result.text;
            this.title = result.text;
            // valueText wins when present; otherwise the numeric param is shown, so param 5 gives
            // "5".
            this.value = result.valueText != null ? result.valueText : String.valueOf(result.param);
        }
    }

    /**
     * The value shown for the row (a zone's count), null until the result arrives.
     */
    public String getValue() {
        return value;
    }
}
