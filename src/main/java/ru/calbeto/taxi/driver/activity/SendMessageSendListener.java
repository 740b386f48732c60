package ru.calbeto.taxi.driver.activity;

import android.view.View;

import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * Sends the typed text to the dispatcher and closes the screen; an empty text is not sent.
 */
class SendMessageSendListener implements View.OnClickListener {
    final ActivitySendMessageToMaxima activity;

    SendMessageSendListener(ActivitySendMessageToMaxima activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = activity.messageView.getText().toString();
        if (StringUtils.isEmpty(text.trim())) return;
        ServiceManager.getInstance().sendMessage(text);
        activity.finish();
    }
}
