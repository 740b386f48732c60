package ru.calbeto.taxi.driver.activity;

import android.os.Handler;
import android.os.Message;

/**
 * The activity's handler on the main thread: ServiceManager posts each Message2 to it as
 * Message.obj, and it hands the message to the activity.
 */
class ActivityHandler extends Handler {
    final ActivityBase activity;

    ActivityHandler(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.processMessage(msg);
    }
}
