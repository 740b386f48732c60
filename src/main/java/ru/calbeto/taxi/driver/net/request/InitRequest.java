/*
 * Sends the "init" method with process, step and action all 0 and no extra parameters, in the body
 * format that ServerRequest builds.
 */
package ru.calbeto.taxi.driver.net.request;

import ru.calbeto.utils.ids.RequestCallback;

public final class InitRequest  extends ServerRequest {
    public InitRequest(long tag, String uid, RequestCallback callback) {
        super(tag, uid, 0, 0, 0, callback);
    }

    @Override
    protected void fillParams(StringBuilder data) {
        //nothing
    }

    @Override
    protected String getMethodName() {
        return "init";
    }
}
