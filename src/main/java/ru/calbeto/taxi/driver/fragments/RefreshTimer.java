package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.monitor.Subscriber;
import ru.calbeto.taxi.driver.ServerConfig;

/**
 * Periodic refresh for DriverInfoFragment. It is cancelled once outer.ready is set (by stop()).
 * refreshInterval is in seconds, so 15 gives 15000 ms.
 */
class RefreshTimer implements Subscriber {

    final DriverInfoFragment outer;

    RefreshTimer(DriverInfoFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public void onTick() {
        outer.requestRefresh();
    }

    @Override
    public boolean isCancelled() {
        return outer.ready;
    }

    @Override
    public int getPeriod() {
        return ServerConfig.getInstance().refreshInterval*1000;
    }
}
