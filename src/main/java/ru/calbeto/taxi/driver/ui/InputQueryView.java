/*
 * Sets kind 4 and checks its fields before submit. requestType, persistent and submitted are
 * public flags read by the engine. setSubmitted is the only method here that changes state.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

/**
 * Kind 4: a form of input fields (InputQueryFragment). Its items are InputItems. On submit the
 * values are sent as a request of requestType; persistent asks the engine to retry it.
 */
public class InputQueryView extends AppView {
    public boolean persistent;
    public short requestType;
    public boolean submitted;

    public InputQueryView() {
        type = 4;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    /**
     * Valid when every number field (types 0-2) that has a value holds a number; required fields
     * are checked by InputQueryFragment, which names the first empty one.
     */
    public boolean isValid() {
        // Every element must be an InputItem; any other object throws ClassCastException here.
        for (Object o : items) {
            InputItem item = (InputItem) o;
            String v = item.getValue();
            // Empty values are skipped, and only types 0 to 2 are checked. Example: "12.5" passes,
            // "12a" makes the whole form invalid, and so does any value Double.parseDouble
            // rejects.
            if (item.getType() <= 2 && v.length() > 0) {
                try {
                    Double.parseDouble(v);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Vector getItems() {
        return items;
    }
}
