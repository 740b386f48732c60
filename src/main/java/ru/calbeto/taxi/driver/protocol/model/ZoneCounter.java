/*
 * Mutable record of four ints, all set together by the constructor; no field is checked or
 * derived.
 */
package ru.calbeto.taxi.driver.protocol.model;

/**
 * One zone's counters from the server (message 40, RouteData.routePoints): the zone id, its two
 * values and its status, which the zone grid shows on the zone's cell.
 */
public class ZoneCounter {
    public int zoneId;
    public int firstValue;
    public int secondValue;
    public int status;

    public ZoneCounter(int zoneId, int firstValue, int secondValue, int status) {
        this.zoneId = zoneId;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.status = status;
    }
}
