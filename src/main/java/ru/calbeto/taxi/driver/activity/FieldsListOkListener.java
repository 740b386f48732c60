package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.taxi.driver.model.ListScreen;
import ru.calbeto.taxi.driver.selfregister.ListCallback;

/**
 * Ready button of a fields-list step: sends the fields and runs the success action.
 */
class FieldsListOkListener implements ListCallback {
    final ActivityRegister activity;
    final ListScreen screen;

    FieldsListOkListener(ActivityRegister activity, ListScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onListLoaded(Vector items) {
        activity.currentSession.sendValues(screen.getUid(), screen.getProcess(), screen.getStep(), screen.getSuccessId(), items);
    }
}
