/*
 * Sends the web step's cancel id as an action through the activity's current session, with the
 * screen's uid, process and step.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.WebScreen;
import ru.calbeto.taxi.driver.selfregister.OnWebCancelListener;

/**
 * Cancel button under the web page of a web step: runs the cancel action.
 */
class WebCancelListener implements OnWebCancelListener {
    final ActivityRegister activity;
    final WebScreen screen;

    WebCancelListener(ActivityRegister activity, WebScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onCancel() {
        // Nothing is read from the web page; only the ids go out.
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getCancelId());
    }
}
