package ru.calbeto.taxi.driver.app.taxometer;

/**
 * The running trip as the taxometer shows it: the tariff, its pricing rules, the current interval,
 * the distance (km), the moving and idle time (minutes) and the cost so far in the currency.
 */
public class TripInfo {
    public String tariffName = "";
    /** The interval the trip is in now; null before the first one. */
    public TariffInterval interval;
    /** 0 distance and time, 1 distance only, 2 time only. */
    public int pricingMode;
    public Pricing pricing = new Pricing(0, 0, 0, 0, 0, 0, 0, 0);
    public double distance;
    public int movingTime;
    public int idleTime;
    public double cost;
    public Object currency;
}
