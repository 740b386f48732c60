/*
 * Sends "sr_text_action" for the given process, step and action, with no extra parameters.
 */
package ru.calbeto.taxi.driver.net.request;

import ru.calbeto.utils.ids.RequestCallback;

public class TextActionRequest extends ServerRequest {
    public TextActionRequest(long tag, RequestCallback callback, String uid, int process, int step, int action) {
        super(tag, uid, process, step, action, callback);
    }

    @Override
    protected void fillParams(StringBuilder data) {
    }

    @Override
    protected String getMethodName() {
        return "sr_text_action";
    }
}
