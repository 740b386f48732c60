/*
 * Sets kind 11 and gathers the order's totals in optional groups. Each group has a setter that
 * fills all of its fields at once and a has-method that checks one of them. Boxed Doubles stay
 * null until their setter runs, which is what the has-methods test. currency, driverBonus and
 * balanceChange are public and default to null, 0 and 0.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.app.types.WinTripType;

/**
 * Kind 11: the summary of a finished order (CompleteOrderFragment; also called ScreenHost):
 * taxometer totals, a discount, a prize-trip draw, the total cost and the driver's bonus. The
 * optional parts are null or 0 until set.
 */
public class OrderHostActivity extends AppView {
    /**
     * setTaxometer fills all three together, so hasTaxometer only has to check time.
     */
    Double time, distance, idleTime;
    Double costForDiscount, discount;
    String winTrip;
    /**
     * Primitives: until setWinTrip runs these hold 0, and hasWinTrip is false.
     */
    double winTripValue;
    /**
     * Stored as a raw byte code; getWinTripType converts it through WinTripType.fromCode on every
     * call.
     */
    byte winTripType;
    int ordersLeftToWin;
    Double totalCost;
    public Object currency;
    public double driverBonus;
    public double balanceChange;

    public OrderHostActivity() {
        type = 11;
    }

    public void setTaxometer(double time, double distance, double idleTime) {
        this.time = time;
        this.distance = distance;
        this.idleTime = idleTime;
    }

    public boolean hasTaxometer() {
        return time != null;
    }

    public Number getTime() {
        return time;
    }

    public Number getDistance() {
        return distance;
    }

    public Number getIdleTime() {
        return idleTime;
    }

    public void setDiscount(double costForDiscount, double discount) {
        this.costForDiscount = costForDiscount;
        this.discount = discount;
    }

    public boolean hasDiscount() {
        return discount != null;
    }

    public Double getCostForDiscount() {
        return costForDiscount;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setWinTrip(String winTrip, double value, byte type, int ordersLeftToWin) {
        this.winTrip = winTrip;
        this.winTripValue = value;
        this.winTripType = type;
        this.ordersLeftToWin = ordersLeftToWin;
    }

    /**
     * Depends only on the name. setWinTrip with a null name leaves this false even though value
     * and type are stored.
     */
    public boolean hasWinTrip() {
        return winTrip != null;
    }

    public String getWinTrip() {
        return winTrip;
    }

    public int getOrdersLeftToWin() {
        return ordersLeftToWin;
    }

    public WinTripType getWinTripType() {
        return WinTripType.fromCode(winTripType);
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public Double getTotalCost() {
        return totalCost;
    }

    public Object getCurrency() {
        return currency;
    }

    /**
     * A bonus of 0 or below counts as none.
     */
    public boolean hasDriverBonus() {
        return driverBonus > 0;
    }

    public double getDriverBonus() {
        return driverBonus;
    }

    public double getBalanceChange() {
        return balanceChange;
    }
}
