/*
 * Runnable that ends a camera-shot request through ServiceManager, passing false and the id kept
 * in activity.requestId, so it pairs with the request CameraStartTask began. Exceptions are
 * reported instead of thrown.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class CameraStopTask implements Runnable {
    final ActivityBase activity;

    CameraStopTask(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The id is reused, not renewed; if no start task ran first, whatever requestId
            // currently holds is sent.
            ServiceManager.getInstance().processCameraShot(false, activity.requestId, activity);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при обработке снимка с камеры (false)", e);

        }
    }
}
