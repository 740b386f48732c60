package ru.calbeto.gps;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * Keeps speed state for one position stream in static fields, so all callers share it;
 * computeSpeed feeds addSpeedSample, which sets currentSpeed and maxSpeed.
 */
public class SpeedTracker {
	
	static double earthRadiusKm = 6371.01; // Earth radius in km
	public static double minSegmentKm = 0.01; // minimum distance to calculate speed
	public static int windowSize = 3;
	// marker value for an unknown coordinate or speed
	static final Double INVALID = DebugFlags.DEFAULT_VALUE;
	
	/**
	 * Milliseconds collected from calls that produced no segment, added to the next segment's
	 * time.
	 */
	static long pendingMillis = 0; 
	private static Double lastLat = INVALID;
	private static Double lastLon = INVALID;
	
	public static Double maxSpeed = INVALID;

	public static Double currentSpeed = INVALID;
	public static Double lastSpeed = INVALID;
	
	public static Vector speedHistory = new Vector(); 	

	/**
	 * Only an exact zero (either sign) is below Double.MIN_VALUE, so just that case is mapped to
	 * 0.
	 */
	public final static double getCurrentSpeed(){
		if (Math.abs(currentSpeed) < Double.MIN_VALUE)
			return 0;
		else
			return currentSpeed;
	}

	// Рассчитать скорость по новой точке и времени, прошедшему с предыдущей
	public final static Double computeSpeed(Double lat, Double lon, long ticksMillis){
		// инициализируем при необходимости
		if (lastLat.equals(INVALID) || lastLon.equals(INVALID)){
			// The first fix only becomes the segment start; its time is kept for the next segment.
			lastLat = lat;
			lastLon = lon;
			pendingMillis += ticksMillis; // type long
			return INVALID;
		}
		
		// получен пакет с плохими координатами:
		// не пересчитываем, копим время
		if (lat.equals(0.0) || lon.equals(0.0)) {
			pendingMillis += ticksMillis;
			return INVALID;
		}
		
		// получаем расстояние
		double speed_km;
		// The start point moves before the checks below, so a rejected segment still becomes the
		// origin of the next one.
		Double dist_v = GeoUtils.distance(lastLat, lastLon, lat, lon);
		lastLat = lat;
		lastLon = lon;
		
		// From here every return, including the rejected ones, clears pendingMillis.
		try {
			// если расстояние не определено (отрицательное) - скорости нет
			if (dist_v < 0){
				return INVALID;
			} 
			// или расстояние слишком маленькое - скорости нет
			else if (dist_v < minSegmentKm){
				return INVALID;
			} 
			else {
				// Если всё ок, то получаем скорость как путь и время
				double time_h = (pendingMillis + ticksMillis) / 3600000.0; 
				if (Math.abs(time_h) < Double.MIN_VALUE)
					return INVALID;
				
				// Example: 0.5 km over 60000 ms gives 60000 / 3600000 = 0.01667 h, so 30 km/h.
				speed_km = dist_v / time_h;
				return speed_km;
			}
		} finally {
			pendingMillis = 0;				
		}
	}

	// Изменить расчитанную скорость
	public final static void setCurrentSpeed(Double speed){
		currentSpeed = speed;
	}
	
	// Проверяет, находится ли хоть одно из чисел близко к 0
	public final static boolean isNearZero(double v1, double v2){
		return (Math.abs(v1) < Double.MIN_VALUE || Math.abs(v2) < Double.MIN_VALUE); 
	}
	
	// Проверяет, находятся ли точки в пределах возможного для расчёта скорости
	// т.е. если возвращает false - скорость вычислить можно
	public static boolean isShortDistance(double lat1, double lon1, double lat2, double lon2){
		// True means the points are too close (under minSegmentKm) to compute a speed.
		return (GeoUtils.distance(lat1, lon1, lat2, lon2) < minSegmentKm);
	}
		
	/**
	 * maxSpeed, the last point and pendingMillis are kept as they are.
	 */
	public static void reset() {
		currentSpeed = INVALID;
		lastSpeed = INVALID;
		speedHistory = new Vector();
	}

	public final static void addSpeedSample(Double new_speed) {
	
		try {
			// Trimmed before the add, so the history holds up to windowSize + 1 samples, e.g. 4
			// for a window of 3.
			if (speedHistory.size() > windowSize)
				speedHistory.removeElementAt(0);	
			
			// NaN, infinite and values over 250 are stored as INVALID and still count in the
			// average.
			if (Double.isNaN(new_speed) || Double.isInfinite(new_speed) || new_speed > 250)
				new_speed = INVALID;
			
			speedHistory.addElement(new_speed);
			
			lastSpeed = new_speed;
	
			// Расчитываем и устанавливаем среднюю скорость
			Double speed = INVALID;
			for (Enumeration samples = speedHistory.elements(); samples.hasMoreElements();) {
				Double spdi = (Double) samples.nextElement();
				speed += spdi;
				maxSpeed = Math.max(spdi, maxSpeed);
			}
			currentSpeed = (speed / speedHistory.size());
			
		} catch (Exception e) {
			ErrorReporter2.logError("Ошибка при расчёте среденей скорости", e);
		}
	}	

	public static final Double toHoursMinutes(Double hd) {
		Double m;
		// The fraction becomes minutes over 100, e.g. 55.75 gives 55 + 45 / 100 = 55.45.
		Double h = Math.floor(hd);
		m = hd - Math.floor(hd);
		m *= 60;
		m /= 100;
		Double time = h + m;
		return time;
	}
	
}
