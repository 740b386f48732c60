/*
 * A mutable latitude/longitude pair with a shared empty value and a null-safe emptiness check.
 */
package ru.calbeto.utils.geo;

/** A point in degrees; (0, 0) stands for "no position". */
public class GeoPoint {

	public static final GeoPoint EMPTY = new GeoPoint(0, 0);

	public double latitude;
	public double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public static boolean isEmpty(GeoPoint point) {
		// The comparison is exact: null or both coordinates equal to 0 count as empty, but a point
		// at 0.000001, 0 does not.
		return point == null || (point.latitude == 0 && point.longitude == 0);
	}
}
