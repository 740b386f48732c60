package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.TextScreen;
import ru.calbeto.taxi.driver.selfregister.OnCancelCallback;

/**
 * Ready button of a text step (its callback interface is named OnCancelCallback): runs the success action.
 */
class TextOkListener implements OnCancelCallback {
    final ActivityRegister activity;
    final TextScreen screen;

    TextOkListener(ActivityRegister activity, TextScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onCancel() {
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getSuccessId());
    }
}
