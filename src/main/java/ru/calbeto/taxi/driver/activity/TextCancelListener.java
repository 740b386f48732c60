/*
 * Sends the text step's cancel id as an action through the activity's current session, keyed by
 * the screen's uid, process and step.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.TextScreen;
import ru.calbeto.taxi.driver.selfregister.OnCancelCallback;

/**
 * Cancel button of a text step: runs the cancel action.
 */
class TextCancelListener implements OnCancelCallback {
    final ActivityRegister activity;
    final TextScreen screen;

    TextCancelListener(ActivityRegister activity, TextScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onCancel() {
        // Same call as the ready button, but with getCancelId in place of getSuccessId.
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getCancelId());
    }
}
