/*
 * A ServiceState that also carries the driver's order ident; both fields are fixed when it is
 * built.
 */
package ru.calbeto.taxi.driver.states;

/**
 * The driver is on an order; its ident is kept in AppState.
 */
public class OrderState extends ServiceState {
    public final String orderIdent;

    public OrderState(int code, String orderIdent) {
        super(code);
        this.orderIdent = orderIdent;
    }
}
