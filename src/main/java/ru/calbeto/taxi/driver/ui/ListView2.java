package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

/**
 * Kind 4: a form of input fields (InputQueryFragment). Its items are InputItems. On submit the
 * values are sent as a request of requestType; persistent asks the engine to retry it.
 */
public class ListView2 extends AppView {
    public boolean persistent;
    public short requestType;
    public boolean submitted;

    public ListView2() {
        type = 4;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    /**
     * Valid when every required field (caption ending in "*") has a value.
     */
    public boolean isValid() {
        for (Object o : items) {
            InputItem item = (InputItem) o;
            if (item.getCaption() != null && item.getCaption().endsWith("*")) {
                String v = item.formatValue(null);
                if (v == null || v.length() == 0)
                    return false;
            }
        }
        return true;
    }

    @Override
    public Vector getItems() {
        return items;
    }
}
