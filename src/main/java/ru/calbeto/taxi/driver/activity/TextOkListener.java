/*
 * Confirms a text step by sending its success id as an action through the activity's current
 * session.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.TextScreen;
import ru.calbeto.taxi.driver.selfregister.OnReadyCallback;

/**
 * Ready button of a text step: runs the success action.
 */
class TextOkListener implements OnReadyCallback {
    final ActivityRegister activity;
    final TextScreen screen;

    TextOkListener(ActivityRegister activity, TextScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onReady() {
        // Unlike a single-field step, no input travels with this action; only the ids identify the
        // step.
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getSuccessId());
    }
}
