/*
 * Sends the photo step's cancel id through the activity's session, addressing the step by the
 * screen's uid, process and step number.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.PhotoScreen;
import ru.calbeto.taxi.driver.selfregister.OnConfirmListener;

/**
 * Cancel of a photo step: runs the step's cancel action.
 */
class PhotoCancelListener implements OnConfirmListener {
    final ActivityRegister activity;
    final PhotoScreen screen;

    PhotoCancelListener(ActivityRegister activity, PhotoScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onConfirm() {
        // currentSession is read when the driver confirms, so the session current at that moment
        // gets the action.
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getCancelId());
    }
}
