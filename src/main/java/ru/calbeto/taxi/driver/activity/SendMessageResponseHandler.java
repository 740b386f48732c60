/*
 * Callback for sending a service-desk message. It shows answer.message on success, and on failure
 * parses detail as key=value lines. An ERROR line shows an error alert; otherwise the activity is
 * told the message was sent.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.net.Answer;
import ru.calbeto.taxi.driver.net.ResultCallback;
import ru.calbeto.taxi.driver.util.StringUtils;

class SendMessageResponseHandler implements ResultCallback {
    final SeviceDeskActivity activity;

    SendMessageResponseHandler(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Answer answer) {
        if (answer.success) {
            activity.showAlert(answer.message);
        } else {
            String response = answer.detail;
            // An empty body is treated as a failure with a generic error text.
            if (StringUtils.isEmpty(response)) {
                activity.showAlert(activity
                        .getString(R.string.service_desk__error));
            } else {
                for (String ln : response.split("\n")) {
                    final int pos = ln.indexOf('=');
                    // pos > 0 skips lines without '=' and lines starting with it.
                    if (pos > 0) {
                        final String key = ln.substring(0, pos);
                        final String value = StringUtils.prepareText(ln
                                .substring(pos + 1, ln.length()));
                        // Example: "ERROR=Too long" gives key ERROR and value "Too long", which
                        // fills the error format; the key match ignores case.
                        if (key.equalsIgnoreCase("ERROR")) {
                            activity.showAlert(String.format(
                                    activity.getString(
                                            R.string.service_desk__send_message_error),
                                    value));
                            return;
                        }
                    }
                }
                // Reached when no ERROR line exists, including a body with no '=' at all.
                activity.onMessageSent();
            }
        }
    }
}
