/*
 * Wraps the Android GPS provider: start subscribes this object on the main looper, and
 * onLocationChanged stores each fix in static fields, then passes it with a speed estimate to the
 * registered LocationUpdateListeners when more than 2 s have passed since the last accepted
 * update. State codes 0 to 2 reach StateObservers through setState, driven by start, stop,
 * provider callbacks and the switch between empty and non-empty coordinates. fillLastKnown and
 * fillPosition hand out a recent stored fix, and sendCoordinates pushes a reset to listeners after
 * a long gap without fixes. setContext must run before the first getInstance.
 */
package ru.calbeto.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.geo.GeoPoint;

/**
 * Singleton listener for the GPS provider. The last fix lives in static fields shared by all
 * callers; coordinates go to LocationUpdateListeners, states to StateObservers.
 */
public class LocationTracker implements LocationListener {

	/**
	 * Static, shared by every caller and guarded by synchronizing on itself; notifying code clones
	 * it under that lock and iterates the copy, so a listener may register or unregister during a
	 * callback.
	 */
	static Vector listeners = new Vector();

	/**
	 * Set by setContext and read when getInstance first builds the singleton.
	 */
	static Context context;

	LocationManager locationManager;

	static LocationTracker instance;

	/**
	 * Device-clock time of the last provider callback; getSatellites treats a count older than 120
	 * s as 0.
	 */
	static long lastUpdateTime = 0;

	/**
	 * Count from the "satellites" extra of the last onStatusChanged, or 0 when that extra is
	 * absent.
	 */
	static int satellites = 0;

	// 0 - нет данных о положении, 1 - ждём ответа от спутников, 2 - получили данные от спутников
	int state = 0;

	/**
	 * Guarded by observerLock together with state.
	 */
	Vector stateObservers;

	Object observerLock = new Object();

	/**
	 * Also the base for timeouts: sendCoordinates waits 36 intervals (180000 ms at 5000) and
	 * getCurrentPosition accepts a fallback point up to 3 intervals (15000 ms) old.
	 */
	public static long minIntervalMs = 5000; // минимально интервал между сообщениями с терминала

	public static float minDistance = (float) 5;

	/**
	 * fillLastKnown reads the fix and its time under this lock, and onLocationChanged writes them
	 * together under it.
	 */
	static Object fixLock = new Object();

	static double latitude;

	static double longitude;

	/**
	 * Server time of the last fix; 0 means none yet, or cleared by sendCoordinates.
	 */
	static long lastFixTime;

	static double bearing;

	/**
	 * Previous accepted location; while it is null, onLocationChanged records the next fix without
	 * notifying listeners.
	 */
	public Location lastLocation;

	/**
	 * Server time of the last update that passed the 2 s check in onLocationChanged;
	 * sendCoordinates measures its gap from here.
	 */
	public long lastLocationTime;

	boolean started = false; // Флаг, запущена ли прослушка

	/**
	 * Guards started, so concurrent start and stop calls subscribe or unsubscribe only once.
	 */
	Object startLock = new Object();

	/**
	 * Serializes onLocationChanged and sendCoordinates, which both read and clear
	 * lastLocationTime, lastLocation and lastFixTime.
	 */
	Object locationLock = new Object();

	/**
	 * Milliseconds ReplayRunnable sleeps before each replayed point.
	 */
	static int replayDelay = 1000;

	static Vector replayPoints;

	private static int replayIndex = 0;

	private static Runnable replayRunnable = new ReplayRunnable();

	/**
	 * Point that sendCoordinates and getCurrentPosition use when the GPS has nothing; EMPTY means
	 * none.
	 */
	private static GeoPoint fallbackPoint = GeoPoint.EMPTY;

	private static long fallbackTime = 0;

	protected LocationTracker(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		stateObservers = new Vector();
	}

	/**
	 * Lazily builds the single instance under the class lock; its constructor calls
	 * getSystemService on the static context, so setContext must come first.
	 */
	public final static synchronized LocationTracker getInstance() {
		if (instance == null) {
			instance = new LocationTracker(context);
			log("Создали GPSLocationListener");
		}
		return instance;
	}

	public static void setContext(Context context) {
		LocationTracker.context = context;
	}

	public final static void log(String message) {
		if (DebugFlags.isDebug()) {
			ErrorReporter.info("GPS: " + message);
		}
	}

	public static void register(LocationUpdateListener listener) {
		synchronized (listeners) {
			log("RegListener");
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Returns true with the stored fix when it is fresh; otherwise, if an external source is
	 * configured and ExternalNavigator fills point, returns true after forcing the third value to
	 * 0.
	 */
	public static final boolean fillPosition(Context context, Notifier notifier, Vector point) {
		// Сначала проверим, есть ли последнее оповещение
		if (!fillLastKnown(point)) {
			// Если последнего оповещения нет, попробуем запросить с внешнего GPS
			if (!StringUtils.isEmpty(ServerConfig.getInstance().externalGpsSource) && ExternalNavigator.fetchCoordinates(context, notifier, ServerConfig.getInstance().externalGpsSource, point)) {
				// The size check is there because the external source may add fewer than three
				// values.
				if (point.size() > 2) {
					point.set(2, new Double(0));
				}
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Appends latitude, longitude and bearing only when the fix age by server time is strictly
	 * between 0 and 90000 ms; e.g. a fix at 1000000 read at 1050000 is 50000 old and accepted,
	 * while an equal time gives age 0 and false. Values are appended, so an empty vector ends up
	 * holding them at indexes 0 to 2.
	 */
	public static final boolean fillLastKnown(Vector point) {
		long curTime = ServerConfig.getInstance().getServerTime();
		synchronized (fixLock) {
			long time = curTime - lastFixTime;
			if ((time < 90000) && (time > 0)) {
				point.add(new Double(latitude));
				point.add(new Double(longitude));
				point.add(new Double(bearing));
				return true;
			} else {
				return false;
			}
		}
	}

	public static void unregister(LocationUpdateListener listener) {
		synchronized (listeners) {
			log("UnRegListener");
			if (listeners.contains(listener))
				listeners.remove(listener);
		}
	}

	public static int getSatellites() {
		if ((System.currentTimeMillis() - lastUpdateTime) > 1000 * 120) {
			return 0;
		}
		return satellites;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	/**
	 * Reads the static coordinates without fixLock, and returns null if building the GeoPoint
	 * throws.
	 */
	public static GeoPoint getLocation() {
		GeoPoint location = null;
		try {
			location = new GeoPoint(latitude, longitude);
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}
		return location;
	}

	/**
	 * Observers run synchronously on the calling thread while observerLock is held, so a slow
	 * observer delays start, stop and the provider callbacks.
	 */
	public void setState(int state) {
		synchronized (observerLock) {
			this.state = state;
			for (Enumeration iter = stateObservers.elements(); iter.hasMoreElements();) {
				StateObserver observer = (StateObserver) iter.nextElement();
				observer.onStateChanged(state);
			}
		}
	}

	public void registerStateObserver(StateObserver observer) {
		synchronized (observerLock) {
			log("RegisterStateObserver");
			if (!stateObservers.contains(observer)) {
				stateObservers.add(observer);
			}
		}
	}

	/**
	 * Sets state 1 before asking for updates at least minIntervalMs and 10 m apart, delivered on
	 * the main looper whichever thread calls start.
	 */
	public void start() {
		synchronized (startLock) {
			if (!started) {
				log("Запустили прослушку");
				started = true;
				setState(1);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minIntervalMs, 10, this, Looper.getMainLooper());
			}
		}
	}

	public void unregisterStateObserver(StateObserver observer) {
		synchronized (observerLock) {
			log("UnRegisterStateObserver");
			if (stateObservers.contains(observer)) {
				stateObservers.remove(observer);
			}
		}
	}

	public void stop() {
		synchronized (startLock) {
			if (started) {
				log("Остановили прослушку");
				started = false;
				setState(0);
				locationManager.removeUpdates(this);
			}
		}
	}

	/**
	 * Посылаем координаты, если они не поменялись за интервал
	 */
	public void sendCoordinates() {
		// Passed to listeners, and true only when the fallback point supplies the coordinates.
		boolean reset = false;
		synchronized (locationLock) {
			long currentTime = ServerConfig.getInstance().getServerTime();
			// Fires only when a fix was seen and none has been accepted for over 36 intervals;
			// clearing lastFixTime right below makes it fire once per silence, until
			// onLocationChanged stores a new fix.
			if ((lastFixTime != 0) && (Math.abs(currentTime - lastLocationTime) > minIntervalMs * 36)) {

				lastFixTime = 0;
				reset();
				SpeedTracker.reset();
				Vector listenerList;
				synchronized (listeners) {
					listenerList = (Vector) listeners.clone();
				}
				final double lat, lng;
				GeoPoint fallback = fallbackPoint;
				// Uses the fallback point when it is non-empty and fallbackTime is below 24
				// intervals (120000 at the default); otherwise it repeats the last stored
				// coordinates.
				if (!GeoPoint.isEmpty(fallback) && fallbackTime < minIntervalMs * 24) {
					lat = fallback.latitude;
					lng = fallback.longitude;
					reset = true;
				} else {
					lat = latitude;
					lng = longitude;
				}
				for (Iterator iterator = listenerList.iterator(); iterator.hasNext();) {
					LocationUpdateListener listener = (LocationUpdateListener) iterator.next();
					log("Отправляем координаты слушателю");
					try {
						// Speed and bearing are sent as 0, with the current server time.
						listener.onLocationUpdate(reset, lat, lng, 0, currentTime, 0);
					} catch (Exception e) {
						ErrorReporter2.logError("Ошибка при отправке сообщения об изменении местоположения: " + e.getMessage(), e);
					}
				}
			}
		}
	}

	public boolean isGpsEnabled() {
		boolean result = false;
		try {
			if (locationManager != null) {
				boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (DebugFlags.isDebug()) {
					ErrorReporter.info("GPS: Проверили доступность GPS: " + gps);
				}
				result = gps;
			}
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}
		return result;
	}

	/**
	 * @return Получили ли координаты
	 */
	public boolean isReady() {
		// True only after non-empty coordinates arrived and state is 2; onStatusChanged can change
		// state without touching receivingCoords.
		return receivingCoords && (state == 2);
	}

	/**
	 * Prefers the provider's last known GPS location, otherwise the fallback point if fallbackTime
	 * is within 3 intervals of the device clock, or else returns null. The result holds only
	 * latitude and longitude, unlike the three values from fillLastKnown.
	 */
	public Vector getCurrentPosition() {
		log("Запросли текущее положение");
		double lat;
		double lng;
		Location location = null;
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			// Пробуем получить местоположение из fallback
			GeoPoint fallback = fallbackPoint;
			if (!GeoPoint.isEmpty(fallback) && Math.abs(System.currentTimeMillis() - fallbackTime) < minIntervalMs * 3) {
				lat = fallback.latitude;
				lng = fallback.longitude;
			} else {
				log("Запросли текущее положение - не смогли получить");
				return null;
			}
		} else {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		Vector point = new Vector();
		point.add(new Double(lat));
		point.add(new Double(lng));
		log("Запросли текущее положение - вернули: " + lat + ", " + lng);
		return point;
	}

	/**
	 * Clearing lastLocation makes the next accepted update reach no listeners; see
	 * onLocationChanged.
	 */
	public void reset() {
		lastLocation = null;
		lastLocationTime = 0;
	}

	/**
	 * True while the latest fix was not near zero; read by isReady.
	 */
	boolean receivingCoords = false;

	@Override
	public void onLocationChanged(Location location) {
		// Taken from the device clock, for getSatellites.
		lastUpdateTime = System.currentTimeMillis();
		synchronized (locationLock) {
			long curTimeMillis = ServerConfig.getInstance().getServerTime();
			Vector listenerList;

			double newLatitude = location.getLatitude();
			latitude = newLatitude;
			double newLongitude = location.getLongitude();
			longitude = newLongitude;
			double newBearing = location.getBearing();
			bearing = newBearing;
			log("GPSLocationListener.onLocationChanged Пришли изменения по GPS:" + newLatitude + ", " + newLongitude);
			synchronized (fixLock) {
				latitude = newLatitude;
				longitude = newLongitude;
				lastFixTime = curTimeMillis;
				bearing = newBearing;
			}
			// receivingCoords flips only on change, so setState fires once per switch between empty
			// and non-empty points.
			if (!SpeedTracker.isNearZero(newLatitude, newLongitude)) {
				if (!receivingCoords) {
					receivingCoords = true;
					log("Пришли непустые координаты - выставляем признак, что получаем идут координаты с приёмника");
					setState(2);
				}
			} else {
				if (receivingCoords) {
					receivingCoords = false;
					log("Пришли пустые координаты - сбрасываем признак, что получаем идут координаты с приёмника");
					setState(1);
				}
			}
			// Debounce: with updates at 10.0 s and 11.5 s, dt is 1.5, so the second one changes
			// the stored coordinates and state but skips speed and listeners, and lastLocationTime
			// stays at 10.0 s. Math.abs also lets through a server clock that jumped back by more
			// than 2 s.
			double dt = (curTimeMillis - lastLocationTime) / 1000.0;
			if (Math.abs(dt) > 2) { // Защита от дребезга
				synchronized (listeners) {
					listenerList = (Vector) listeners.clone();
				}
				// Пытаемся вычислить скорость
				if (location.hasSpeed()) {
					// Provider speed is in m/s; multiplying by 3.6 gives km/h, e.g. 10 m/s becomes
					// 36.
					SpeedTracker.setCurrentSpeed(Double.valueOf(3.6 * location.getSpeed()));
				} else {
					// Without a provider speed, a sample is computed from the new point and the
					// elapsed milliseconds, and only when a previous location exists.
					if (lastLocation != null) {
						long dt2 = curTimeMillis - lastLocationTime;
						SpeedTracker.addSpeedSample(SpeedTracker.computeSpeed(newLatitude, newLongitude, dt2));
					}
				}
				log("Средняя скорость: " + SpeedTracker.getCurrentSpeed());

				lastLocationTime = curTimeMillis;
				// Listeners get this fix only if a previous location existed, so the first
				// accepted fix after start or reset only primes lastLocation.
				boolean isLocationValid = false;
				if (lastLocation != null) {
					isLocationValid = true;
				}
				lastLocation = location;
				for (Iterator iterator = listenerList.iterator(); iterator.hasNext();) {
					LocationUpdateListener listener = (LocationUpdateListener) iterator.next();
					log("Отправляем координаты слушателю");
					if (isLocationValid) {
						try {
							// Bearing is truncated to whole degrees, and the time is the fix's own
							// timestamp, not server time.
							listener.onLocationUpdate(false, newLatitude, newLongitude, SpeedTracker.getCurrentSpeed(), location.getTime(), (int) newBearing);
						} catch (Exception e) {
							ErrorReporter2.logError("Ошибка при отправке сообщения об изменении местоположения: " + e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		setState(0);
	}

	@Override
	public void onProviderEnabled(String provider) {
		setState(1);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Status 0, 1 and 2 match LocationProvider's OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and
		// AVAILABLE and map directly to the state codes; any other value leaves state as it is.
		if (status == 0) {
			setState(0);
		} else if (status == 1) {
			setState(1);
		} else if (status == 2) {
			setState(2);
		}

		// Missing extras reset the count to 0.
		if (extras != null && extras.containsKey("satellites"))
			satellites = extras.getInt("satellites", 0);
		else
			satellites = 0;
		lastUpdateTime = System.currentTimeMillis();
	}

}
