/*
 * Callback contract through which a location source pushes fixes, one call per fix.
 */
package ru.calbeto.gps;

/**
 * Receives the fixes that LocationTracker reports: reset, latitude, longitude, speed, time and
 * bearing.
 */
public interface LocationUpdateListener {
	void onLocationUpdate(boolean reset, double latitude, double longitude, double speed, long time, int bearing);
}
