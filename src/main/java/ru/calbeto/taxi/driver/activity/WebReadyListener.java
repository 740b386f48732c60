/*
 * Confirms a web step by sending its success id as an action through the activity's current
 * session.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.WebScreen;
import ru.calbeto.taxi.driver.selfregister.OnWebReadyListener;

/**
 * Ready button under the web page of a web step: runs the success action.
 */
class WebReadyListener implements OnWebReadyListener {
    final ActivityRegister activity;
    final WebScreen screen;

    WebReadyListener(ActivityRegister activity, WebScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onReady() {
        // The ids come from the screen given at construction, so each web step needs its own
        // listener.
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getSuccessId());
    }
}
