package ru.calbeto.taxi.driver.activity;

import org.json.JSONObject;

import ru.calbeto.taxi.driver.net.Answer;
import ru.calbeto.taxi.driver.net.ResultCallback;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.JsonUtils;

class MessageReplyResponseHandler implements ResultCallback {
    final SeviceDeskMessagesActivity activity;
    final int messageId;

    MessageReplyResponseHandler(SeviceDeskMessagesActivity activity, int messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void onResult(Answer answer) {
        if (!answer.success) {
            String response = answer.detail;
            if (!StringUtils.isEmpty(response)) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (JsonUtils.isResultOk(jo)) {
                        // Posts the read event only when the response parses and reports a good
                        // result; otherwise nothing happens but the error report.
                        activity.postReadEvent(messageId);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }
}
