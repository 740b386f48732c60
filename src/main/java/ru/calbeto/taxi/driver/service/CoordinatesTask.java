/*
 * Monitor subscriber that, on each tick, has the LocationTracker singleton send coordinates, at
 * the period TaxiService.pollInterval holds.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.gps.LocationTracker;
import ru.calbeto.monitor.Subscriber;

/**
 * Asks the tracker every poll interval to send the last coordinates when no new fix came.
 */
class CoordinatesTask implements Subscriber {
    /**
     * isCancelled reports this flag as it is; the class itself never sets it.
     */
    boolean cancelled = false;

    @Override
    public void onTick() {
        LocationTracker.getInstance().sendCoordinates();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public int getPeriod() {
        // Read on each call rather than stored, so the value returned always follows
        // TaxiService.pollInterval.
        return TaxiService.pollInterval;
    }
}
