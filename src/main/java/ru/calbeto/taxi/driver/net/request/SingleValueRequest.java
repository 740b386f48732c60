/*
 * Sends "sr_single_value" with an optional value.
 */
package ru.calbeto.taxi.driver.net.request;

import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.RequestCallback;

public class SingleValueRequest extends ServerRequest {
    String value;
    /**
     * Set only by the seven-argument constructor, so the value line is written whenever that
     * constructor was used, even when value is null.
     */
    boolean hasValue = false;

    public SingleValueRequest(long tag, RequestCallback callback, String uid, int process, int step, int action) {
        super(tag, uid, process, step, action, callback);
    }

    public SingleValueRequest(long tag, RequestCallback callback, String uid, int process, int step, int action, String value) {
        this(tag, callback, uid, process, step, action);
        this.hasValue = true;
        this.value = value;
    }

    @Override
    protected void fillParams(StringBuilder data) {
        if (hasValue) {
            data.append("value=").append(StringUtils.encode(value)).append("\n");
        }
    }

    @Override
    protected String getMethodName() {
        return "sr_single_value";
    }
}
