package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.ListScreen;
import ru.calbeto.taxi.driver.selfregister.CancelCallback;

/**
 * Cancel button of a fields-list step: runs the step's cancel action.
 */
class FieldsListCancelListener implements CancelCallback {
    final ActivityRegister activity;
    final ListScreen screen;

    FieldsListCancelListener(ActivityRegister activity, ListScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onCancel() {
        activity.currentSession.sendAction(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getCancelId());
    }
}
