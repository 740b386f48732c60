/*
 * Holder of route points with two flags, loaded and hasRoute, all public and set by the
 * constructor.
 */
package ru.calbeto.monitor.message;

import java.util.Vector;

public class RouteData {
    public Vector routePoints;
    public boolean loaded;
    public boolean hasRoute;
    public RouteData(Vector routePoints, boolean loaded, boolean hasRoute) {
	this.routePoints = routePoints;
	this.loaded = loaded;
	this.hasRoute = hasRoute;
    }
}
