/*
 * Callback for the reply request of a service-desk ticket. When the body in answer.detail is JSON
 * with an ok result, it posts a read event for ticketId to the activity.
 */
package ru.calbeto.taxi.driver.activity;

import org.json.JSONObject;

import ru.calbeto.taxi.driver.net.Answer;
import ru.calbeto.taxi.driver.net.ResultCallback;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.JsonUtils;

class MessageReplyResponseHandler implements ResultCallback {
    final SeviceDeskMessagesActivity activity;
    final int ticketId;

    MessageReplyResponseHandler(SeviceDeskMessagesActivity activity, int ticketId) {
        this.activity = activity;
        this.ticketId = ticketId;
    }

    @Override
    public void onResult(Answer answer) {
        // Only success false is handled here, with the body read from detail; success true does
        // nothing.
        if (!answer.success) {
            String response = answer.detail;
            if (!StringUtils.isEmpty(response)) {
                try {
                    // A body that is not valid JSON throws JSONException, which is reported and
                    // otherwise ignored, so no read event is posted.
                    JSONObject jo = new JSONObject(response);
                    if (JsonUtils.isResultOk(jo)) {
                        activity.postReadEvent(ticketId);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }
}
