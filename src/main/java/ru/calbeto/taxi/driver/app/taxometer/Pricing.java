/*
 * Immutable tariff rates: the prices stay package-private behind getters, while the steps and free
 * amounts are public fields.
 */
package ru.calbeto.taxi.driver.app.taxometer;

/**
 * A tariff's pricing rules: the price per step of distance, of moving time and of idle time, and
 * the free distance and time at the start.
 */
public class Pricing {
    final double distancePrice;
    final double timePrice;
    final double idlePrice;
    public final int distanceStep;
    public final int freeDistance;
    public final int timeStep;
    public final int freeTime;
    public final int idleStep;

    /**
     * Argument order differs from field order: each price is followed by its step, and the
     * distance and time prices also by their free amount; idle has only a price and a step.
     */
    public Pricing(double distancePrice, int distanceStep, int freeDistance, double timePrice, int timeStep,
                   int freeTime, double idlePrice, int idleStep) {
        this.distancePrice = distancePrice;
        this.distanceStep = distanceStep;
        this.freeDistance = freeDistance;
        this.timePrice = timePrice;
        this.timeStep = timeStep;
        this.freeTime = freeTime;
        this.idlePrice = idlePrice;
        this.idleStep = idleStep;
    }

    public double getDistancePrice() {
        return distancePrice;
    }

    public double getTimePrice() {
        return timePrice;
    }

    public double getIdlePrice() {
        return idlePrice;
    }
}
