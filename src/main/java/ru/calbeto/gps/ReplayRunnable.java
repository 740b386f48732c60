/*
 * Feeds replayPoints into LocationTracker.onLocationChanged one by one, sleeping replayDelay ms
 * before each. Each Location carries only latitude and longitude, and lastLocation is set non-null
 * first so that listeners are notified. An interrupted sleep is logged and the replay goes on.
 */
package ru.calbeto.gps;

import android.location.Location;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.utils.geo.GeoPoint;

final class ReplayRunnable implements Runnable {
	@Override
	public void run() {
		try {
			for (int i = 0; i < LocationTracker.replayPoints.size(); i++) {
				try {
					Thread.sleep(LocationTracker.replayDelay);
				} catch (InterruptedException e) {
					ErrorReporter.logException(e);
				}
				GeoPoint point = (GeoPoint) LocationTracker.replayPoints.get(i);
				Location location = new Location("GPS");
				location.setLatitude(point.getLatitude());
				location.setLongitude(point.getLongitude());
				LocationTracker.getInstance().lastLocation = new Location("GPS");
				LocationTracker.getInstance().onLocationChanged(location);
			}
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}
	}
}
