/*
 * Plain mutable data carrier whose values stay strings as received, so callers parse latitude,
 * longitude and distance themselves.
 */
package ru.calbeto.utils.geo.locator;

/**
 * A geocoder's answer for an address: the point (degrees), its distance in metres as the service
 * gives it, and the text of the place found; error with the reason in text when there is none.
 */
public class LocationResult {
    public boolean error;
    public String latitude;
    public String longitude;
    public String distance;
    public String text;
}
