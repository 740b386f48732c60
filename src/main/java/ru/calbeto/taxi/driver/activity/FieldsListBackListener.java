package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.model.Screen;
import ru.calbeto.taxi.driver.selfregister.ConfirmCallback;

/**
 * Runs when the fields-list fragment saves its state: keeps the shown screen, so that
 * ActivityRegister.showFieldsListStep carries the entered values over to the next copy of the step.
 */
class FieldsListBackListener implements ConfirmCallback {
    final ActivityRegister activity;
    final Screen screen;

    FieldsListBackListener(ActivityRegister activity, Screen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onConfirm() {
        activity.currentSession.setSharedScreen(screen);
    }
}
