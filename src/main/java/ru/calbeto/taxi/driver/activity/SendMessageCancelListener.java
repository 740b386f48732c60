/*
 * Click handler that closes the message screen without sending anything, unlike
 * SendMessageSendListener.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class SendMessageCancelListener implements View.OnClickListener {
    final ActivitySendMessageToMaxima activity;

    SendMessageCancelListener(ActivitySendMessageToMaxima activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
