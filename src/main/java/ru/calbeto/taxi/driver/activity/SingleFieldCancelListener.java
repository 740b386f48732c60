/*
 * Sends a single-field step's cancel as an action through the activity's current session,
 * identified by the screen's uid, process and step.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.SingleFieldScreen;
import ru.calbeto.taxi.driver.selfregister.VoidCallback;

/**
 * Cancel of a single-field step: runs the step's cancel action.
 */
class SingleFieldCancelListener implements VoidCallback {
    final ActivityRegister activity;
    final SingleFieldScreen screen;

    SingleFieldCancelListener(ActivityRegister activity, SingleFieldScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onCancel() {
        // currentSession is read when cancel fires, not when the listener is built.
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getCancelId());
    }
}
