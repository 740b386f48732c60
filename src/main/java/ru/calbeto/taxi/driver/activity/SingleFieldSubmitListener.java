/*
 * Passes the value the driver typed to the activity's current session, tagged with the screen's
 * uid, process, step and success id.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.SingleFieldScreen;
import ru.calbeto.taxi.driver.selfregister.StringCallback;

/**
 * Sends the value entered in a single-field step and moves on by the step's success action.
 */
class SingleFieldSubmitListener implements StringCallback {
    final ActivityRegister activity;
    final SingleFieldScreen screen;

    SingleFieldSubmitListener(ActivityRegister activity, SingleFieldScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onValue(String value) {
        // The value goes on exactly as given: nothing here trims or checks it, so an empty string
        // is sent too.
        activity.currentSession.sendValue(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getSuccessId(), value);
    }
}
