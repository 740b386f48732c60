/*
 * Process-wide holder of the server's config values, created lazily by getInstance. Every accessor
 * that touches the fields is synchronized on the single instance, so one thread can write while
 * another reads. Command locking is not stored here: isLocked asks ServerConfig on every call.
 */
package ru.calbeto.taxi.driver.app.state;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.taxi.driver.ServerConfig;

/**
 * What the server has told the terminal about the driver's work: the values of its config reply
 * (categories, regions, markups, enabled, mode, rate) and the current order's ident. One instance
 * for the process.
 */
public class AppState {
    static AppState instance;

    Vector categories;
    /**
     * regions starts as an empty table, but setRegions accepts any value, including null.
     */
    Hashtable regions = new Hashtable();
    Vector courierParams;
    boolean enabled;
    byte mode;
    double rate;
    /**
     * Starts empty rather than null, and setOrderIdent keeps it that way.
     */
    String orderIdent = "";

    /**
     * Synchronized on the class, so two threads cannot create two instances.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /** Category entries (app.tariff.CategoryEntry); null when the server sent none. */
    public synchronized void setCategories(Vector categories) {
        this.categories = categories;
    }

    /** Region names by region key. */
    public synchronized void setRegions(Hashtable regions) {
        this.regions = regions;
    }

    /** The markups the driver may add (app.tariff.Markup); null when the server sent none. */
    public synchronized void setCourierParams(Vector courierParams) {
        this.courierParams = courierParams;
    }

    public synchronized Vector getCourierParams() {
        return courierParams;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setMode(byte mode) {
        this.mode = mode;
    }

    public synchronized void setRate(double rate) {
        this.rate = rate;
    }

    /** The ident of the order in work, "prefix:number"; empty when there is none. */
    public synchronized String getOrderIdent() {
        return orderIdent;
    }

    public synchronized void setOrderIdent(String orderIdent) {
        // Null maps to the empty string, so getOrderIdent never returns null and callers need no
        // null check.
        this.orderIdent = orderIdent == null ? "" : orderIdent;
    }

    /** A command missing from the codes the server's config reply allows (tag 21) is locked. */
    public boolean isLocked(int command) {
        // Not synchronized: it reads ServerConfig rather than this object's fields, so each call
        // reflects the latest config.
        return !ServerConfig.getInstance().isCodeAllowed(command);
    }

    /** Whether the driver may run the command now. */
    public boolean isCommandAvailable(int command, Notifier notifier) {
        return !isLocked(command);
    }
}
