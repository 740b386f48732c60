/*
 * Holds one state code that never changes; OrderState adds an order ident to it.
 */
package ru.calbeto.taxi.driver.states;

/**
 * The driver's state on the dispatch server, as its last state packet gave it.
 */
public class ServiceState {
    public final int code;

    public ServiceState(int code) {
        this.code = code;
    }
}
