/*
 * Runnable that asks the shared ServiceManager to start a camera-shot request with a fresh id. The
 * id is stored in activity.requestId so that the matching stop call can reuse it. Any exception is
 * reported instead of thrown.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.utils.ids.IdGenerator;

class CameraStartTask implements Runnable {
    final ActivityBase activity;

    CameraStartTask(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The assignment runs before the call, so activity.requestId already holds the new id
            // when processCameraShot receives the activity.
            ServiceManager.getInstance().processCameraShot(true, activity.requestId = IdGenerator.nextLong(), activity);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при обработке снимка с камеры (true)", e);

        }
    }
}
