/*
 * Sends "sr_repeat" for the given process and step, with action fixed at 0 and no extra
 * parameters.
 */
package ru.calbeto.taxi.driver.net.request;

import ru.calbeto.utils.ids.RequestCallback;

public final class RepeatRequest extends ServerRequest {
    public RepeatRequest(long tag, String uid, int process, int step, RequestCallback callback) {
        super(tag, uid, process, step, 0, callback);
    }

    @Override
    protected void fillParams(StringBuilder data) {
        //nothing
    }

    @Override
    protected String getMethodName() {
        return "sr_repeat";
    }
}
