/*
 * Wheel change listener for the service-desk screen whose callback has an empty body.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.ui.controls.wheel.AbstractWheel;
import ru.calbeto.taxi.driver.ui.controls.wheel.OnWheelChangedListener;

class ServiceDeskWheelListener implements OnWheelChangedListener {
    final SeviceDeskActivity activity;

    ServiceDeskWheelListener(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    /**
     * Turning the wheel triggers no action in this listener.
     */
    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
    }
}
