/*
 * Sends a set of form field values in one "sr_muli_values" request.
 */
package ru.calbeto.taxi.driver.net.request;

import java.util.Vector;

import ru.calbeto.taxi.driver.model.FormField;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.RequestCallback;

public final class MultiValuesRequest extends ServerRequest {

    /**
     * Raw Vector; every element must be a FormField.
     */
    Vector items;

    public MultiValuesRequest(long tag, RequestCallback callback, String uid, int process, int step, int action, Vector items) {
        super(tag, uid, process, step, action, callback);
        this.items = items;
    }

    @Override
    protected void fillParams(StringBuilder data) {
        // Two fields, id 5 = "a" and id 7 = "b", give "count=2", then "item0=" with encode("5:a")
        // and "item1=" with encode("7:b"), one per line. A non-FormField element throws, and
        // buildBody then sends an empty body.
        data.append("count=").append(items.size()).append("\n");
        for (int i = 0; i < items.size(); i++) {
            FormField field = (FormField) items.elementAt(i);
            data.append(
                    "item")
                    .append(i)
                    .append("=")
                    .append(
                            StringUtils
                                    .encode(field.getId() +
                                            ":" +
                                            field.getCurrentValue()))
                    .append("\n");
        }

    }

    @Override
    protected String getMethodName() {
        return "sr_muli_values";
    }
}
