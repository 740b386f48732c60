package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.TextScreen;
import ru.calbeto.taxi.driver.selfregister.OnReadyCallback;

/**
 * Cancel button of a text step (its callback interface is named OnReadyCallback): runs the cancel action.
 */
class TextCancelListener implements OnReadyCallback {
    final ActivityRegister activity;
    final TextScreen screen;

    TextCancelListener(ActivityRegister activity, TextScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onReady() {
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getCancelId());
    }
}
