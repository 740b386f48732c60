/*
 * Opens a route or a target point in an external navigation app chosen by a stored setting, and
 * looks up coordinates for an address through a Yandex locator. showPointOnMap reads the app
 * choice, asks the matching availability probe, then hands an intent built here to
 * MapIntentLauncher or reports through Notifier. The probes cache their answers in the static flag
 * pairs below. The Yandex intent builders read those cached flags, so a probe must run first or
 * the builder returns null. Nothing in this class resets the flags, so an answer holds for as long
 * as the class stays loaded.
 */
package ru.calbeto.gps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.List;
import java.util.Vector;

import ru.calbeto.gps.locator.YandexLocator;
import ru.calbeto.monitor.Notifier;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.MapIntentLauncher;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.geo.locator.LocationResult;

public final class ExternalNavigator {

	/**
	 * Each Checked flag marks that its probe has run once. The matching Available flag holds that
	 * probe's answer and only has meaning once Checked is true.
	 */
	static boolean progorodChecked = false;
	static boolean progorodAvailable = false;
	static boolean yandexMapsChecked = false;
	static boolean yandexNaviChecked = false;
	static boolean yandexMapsAvailable = false;
	static boolean yandexNaviAvailable = false;
	static boolean googleMapsChecked = false;
	static boolean googleMapsAvailable = false;

	public static void showPointOnMap(Context context, Notifier notifier, MapIntentLauncher mapIntentLauncher,
			double latFrom, double lonFrom, double latTo, double lonTo, String clientFio) {
		
		// Key 98 selects the app: default, ymap, ynavi, progorod or google, compared ignoring
		// case. Any other value falls through every branch, so nothing is shown or reported.
		String mapProg = ServerConfig.getInstance().getSettingsStore(context).getString(98, "default");
		
		if (mapProg.equalsIgnoreCase("default")) {
	
			// Both Yandex kinds are requested, so a route or point goes to Navigator when it was
			// found and to Maps otherwise. Progorod is tried only when neither Yandex app is
			// available.
			if (isYandexAvailable(context, true, true)) {
				
				showPointInMapApp(context, notifier, mapIntentLauncher, latFrom, lonFrom, latTo, lonTo, clientFio, true, true);
				
			} else if (isProgorodInstalled(context)) {
				
				openProgorodRoute(notifier, mapIntentLauncher, latFrom, lonFrom, latTo, lonTo);
			
			} else {
				notifier.send("Карты не обнаружены.\nУстановите Яндекс.Навигатор, Яндекс.Карты или Прогород.");
			}
			
		} else if (mapProg.equalsIgnoreCase("ymap")) {
	
			if (isYandexAvailable(context, false, true)) {
				showPointInMapApp(context, notifier, mapIntentLauncher, latFrom, lonFrom, latTo, lonTo, clientFio, false, true);
			} else {
				notifier.send("Карты не обнаружены.\nУстановите Яндекс.Карты.");
			}
			
		} else if (mapProg.equalsIgnoreCase("ynavi")) {
	
			if (isYandexAvailable(context, true, false)) {
				showPointInMapApp(context, notifier, mapIntentLauncher, latFrom, lonFrom, latTo, lonTo, clientFio, true, false);
			} else {
				notifier.send("Карты не обнаружены.\nУстановите Яндекс.Навигатор.");
			}
			
		} else if (mapProg.equalsIgnoreCase("progorod")) {

			if (isProgorodInstalled(context)) {
				
				openProgorodRoute(notifier, mapIntentLauncher, latFrom, lonFrom, latTo, lonTo);
			
			} else {
				notifier.send("Карты не обнаружены.\nУстановите Прогород.");
			}

		} else if (mapProg.equalsIgnoreCase("google")) {

			if (isGoogleMapsInstalled(context)) {
				
				// Key 90 holds the zoom as text, default 15. It must parse as an integer, or
				// Integer.valueOf throws NumberFormatException.
				String zoomStr = ServerConfig.getInstance().getSettingsStore(context).getString(90, "15");
				int zoomLevel = Integer.valueOf(zoomStr);			
				openGoogleNavigation(notifier, mapIntentLauncher, latFrom, lonFrom, latTo, lonTo, zoomLevel);
			
			} else {
	        	
	        	// Without Google Maps the user gets a cancelable dialog offering installation,
	        	// instead of the Notifier message the other branches use.
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	        	alertDialog.setMessage("Карты не обнаружены.\nУстановите Google-карты.");
	        	
	        	alertDialog.setCancelable(true);
	            // Setting install and cancel buttons
	            alertDialog.setPositiveButton("Установить", new InstallMapsClickListener(context));
	            alertDialog.setNegativeButton("Отмена", new CancelClickListener());
	            // Showing Alert Message
	            alertDialog.create().show();
	        	
	        }
		}
		
	}

	/**
	 * Prefers Navigator when both kinds are requested and it is available. Returns null when
	 * isYandexAvailable has found neither requested app available, and the caller then launches
	 * nothing.
	 */
	static Intent buildShowPointIntent(boolean yandexNavigator, boolean yandexMaps) {
		Intent intent = null;
		if (yandexNavigator && yandexNaviAvailable) {
			intent = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
			intent.setPackage("ru.yandex.yandexnavi");
	
		} else if (yandexMaps && yandexMapsAvailable) {
			intent = new Intent("ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP");
			intent.setPackage("ru.yandex.yandexmaps");
		}
			
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK lets the activity start even from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	static void showPointInMapApp(Context context, Notifier notifier, MapIntentLauncher mapIntentLauncher, 
			double latFrom, double lonFrom, double latTo, double lonTo, String clientFio, 
			boolean yandexNavigator, boolean yandexMaps) {
		// isNearZero treats a point as unknown if either component is exactly zero, so a real
		// coordinate on the equator or prime meridian counts as missing. Example: from (0, 0) to
		// (55.75, 37.61) gives fromValid false and toValid true, so the target is shown alone as a
		// point.
		boolean fromValid = !SpeedTracker.isNearZero(latFrom, lonFrom);
		boolean toValid = !SpeedTracker.isNearZero(latTo, lonTo);
		
		String zoomStr = ServerConfig.getInstance().getSettingsStore(context).getString(90, "15");
		
		int zoomLevel = Integer.valueOf(zoomStr);		
		
		// A known start with an unknown target also ends in the info message, because only the
		// target can be shown alone.
		if (fromValid && toValid) {
	    	// coordinates of both sides of route are known: display route
			Intent intent = buildRouteIntent(yandexNavigator, yandexMaps);
			if (intent != null) {
				intent.putExtra("lat_from", latFrom); 
				intent.putExtra("lon_from", lonFrom);
				intent.putExtra("lat_to", latTo);
				intent.putExtra("lon_to", lonTo);
				mapIntentLauncher.launch(intent, "Не удалось открыть карту");
			}
	    } else if (!fromValid && toValid){
	    	// coordinates of only target are known: display target
	    	Intent intent = buildShowPointIntent(yandexNavigator, yandexMaps);
			if (intent != null) {
				intent.putExtra("lat", latTo);
				intent.putExtra("lon", lonTo);
				// Zoom and the client name (as desc) go only with the single-point intent; the
				// route intent carries just the four coordinates.
				intent.putExtra("zoom", zoomLevel);
				intent.putExtra("desc", clientFio);
				mapIntentLauncher.launch(intent, "Не удалось открыть карту");
			}
	    } else {
	    	notifier.onInfo("Невозможно показать точку на карте - координаты не определены");
	    }	
	}

	/**
	 * Mirrors the app choice of buildShowPointIntent, so null again means no requested Yandex app
	 * is known to be available.
	 */
	static Intent buildRouteIntent(boolean yandexNavigator, boolean yandexMaps) {
		Intent intent = null;
		if (yandexNavigator && yandexNaviAvailable) {
			intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
			intent.setPackage("ru.yandex.yandexnavi");

		} else if (yandexMaps && yandexMapsAvailable) {
			intent = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
			intent.setPackage("ru.yandex.yandexmaps");
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Route mode sends the ROUTE action without setting a package, while point mode pins the
	 * Progorod package. Both pass coordinates as a flat double array of latitude/longitude pairs,
	 * start first, and use launchForResult rather than launch.
	 */
	static void openProgorodRoute(Notifier notifier, MapIntentLauncher mapIntentLauncher,
			double latFrom, double lonFrom, double latTo, double lonTo) {
		boolean fromValid = !SpeedTracker.isNearZero(latFrom, lonFrom);
		boolean toValid = !SpeedTracker.isNearZero(latTo, lonTo);
	    if (fromValid && toValid) {
	    	// coordinates of both sides of route are known: display route
	    	Intent progorodIntent = new Intent(); // generate an intention for call
	    	progorodIntent.setAction("com.cdcom.naviapps.progorod.ROUTE");
	    	progorodIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	// For a trip from (55.70, 37.50) to (55.75, 37.61) the array is {55.70, 37.50, 55.75,
	    	// 37.61}.
	    	double[] points = new double[] {latFrom, lonFrom, latTo, lonTo};
	    	progorodIntent.putExtra("points", points);
	    	mapIntentLauncher.launchForResult(progorodIntent, "Не удалось открыть карту");
	    } else if (!fromValid && toValid){
	    	// coordinates of only target are known: display target
	    	Intent progorodIntent = new Intent(); // generate an intention for call
	    	progorodIntent.setPackage("com.cdcom.naviapps.progorod");
	    	progorodIntent.setAction("com.cdcom.naviapps.progorod.VIEW");
	    	progorodIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	double[] points = new double[] {latTo, lonTo};
	    	progorodIntent.putExtra("points", points);
	    	mapIntentLauncher.launchForResult(progorodIntent, "Не удалось открыть карту");
	    } else {
	    	notifier.onInfo("Невозможно показать точку на карте - координаты не определены");
	    }
	}

    /**
     * Opens Google Maps navigation to the target point
     */
    private static void openGoogleNavigation(Notifier notifier, MapIntentLauncher mapIntentLauncher,
    		double latFrom, double lonFrom, double latTo, double lonTo, int zoomLevel) {
        // Only the target goes into the navigation URI. Each coordinate is formatted by
        // StringUtils.formatDouble with 6 requested as the digit count, and mode=d asks for
        // driving directions.
        String uri = "google.navigation:q=" + StringUtils.formatDouble(latTo, 6) + "," + StringUtils.formatDouble(lonTo, 6) + "&mode=d";
        Uri myUri = Uri.parse(uri);
    	Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
    	intent.setPackage("com.google.android.apps.maps");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mapIntentLauncher.launch(intent, "Не удалось открыть карту (Google)");
    }
    
    // Проверяем установлен ли прогород в системе пользователя
  	public static boolean isProgorodInstalled(Context context) {
  		if (progorodChecked) {
  			return progorodAvailable;
  		}
  		if (!progorodChecked) {
  			// Presence is judged by any broadcast receiver registered for the Progorod VIEW
  			// action, not by an activity query. The answer is cached on the first call, so an
  			// install made later in the same process goes unnoticed.
  			Intent pIntent = new Intent("com.cdcom.naviapps.progorod.VIEW");
  			// try to get broadcast reception info
  			List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(pIntent, 0);
  			progorodChecked = true;
  			progorodAvailable = !((list == null) || (list.size() == 0));
  			if (progorodAvailable)
  				return true;
  		}
  		return false;
  	}
	
  	public static final boolean fetchCoordinates(Context context, Notifier notifier, String address, Vector coords){
		 // запрос координат адреса у яндекс локатора
		 try {
			 // The locator runs its steps in order: prepareRequest, executeRequest, then
			 // getResult.
			 YandexLocator locator = new YandexLocator(context, null, "", address);
			 
			 locator.prepareRequest();
			 locator.executeRequest();
			 LocationResult loc = locator.getResult();
			 
			 // A result is rejected when it is missing, marked as an error, has an empty distance,
			 // or has a distance not below 100*1000. The negated comparison also rejects a NaN
			 // distance. An unparsable distance throws, lands in the catch and also returns false.
			 if (loc == null || loc.error
					|| StringUtils.isEmpty(loc.distance) || !(Double.parseDouble(loc.distance) < 100*1000)) {
				
				if (DebugFlags.isDebug())
					notifier.onInfo("Координаты от яндекса получить не смогли");
				
				return false;
			}
			
			// coords is cleared only after the result passes, so a rejected result leaves the
			// caller's previous contents in place. On success it holds three Doubles: converted
			// latitude, converted longitude and distance. If a coordinate fails to parse after the
			// clear, the vector is left with zero or one element and false is returned.
			coords.clear();
		    // toHoursMinutes keeps the whole degrees and rewrites the fraction as minutes over
		    // 100. Example: 55.5 becomes 55 + 0.5*60/100 = 55.3.
		    coords.add(SpeedTracker.toHoursMinutes(Double.parseDouble(loc.latitude)));
		    coords.add(SpeedTracker.toHoursMinutes(Double.parseDouble(loc.longitude)));
		    coords.add(Double.parseDouble(loc.distance));
		    if (DebugFlags.isDebug())
		    	notifier.onInfo("Получили координаты от яндекса: " + loc.text);
		    
		 } catch (Exception parseError){
			 if (DebugFlags.isDebug())
				 ErrorReporter2.reportError("Ошибка при получении данных яндекс локатора", parseError);
			 
			 return false;
		 }
		 
		 return true;
  	}
	
  	// Проверяем установлены ли яндекс карты в системе пользователя
  	public static boolean isYandexAvailable(Context context, boolean yandexNavigator, boolean yandexMaps) {
  		// A requested kind already found answers at once; requested kinds not yet checked are
  		// checked below.
  		if ((yandexNavigator && yandexNaviAvailable) || (yandexMaps && yandexMapsAvailable)) {
  			return true;
  		}
  		// Navigator is probed before Maps. Each probe asks whether any activity in that package
  		// handles its SHOW_POINT_ON_MAP action, and runs at most once. A kind found missing stays
  		// missing, so a later call requesting only that kind returns false without querying.
  		if (yandexNavigator && !yandexNaviChecked) {
  			Intent yIntent = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
  			yIntent.setPackage("ru.yandex.yandexnavi");
  			// try to get activity info
  			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(yIntent, 0);
  			yandexNaviChecked = true;
  			yandexNaviAvailable = !((list == null) || (list.size() == 0));
  			if (yandexNaviAvailable)
  				return true;
  		}
  		// This check is also reached when Navigator was requested and found missing, which is how
  		// default mode falls back from Navigator to Maps.
  		if (yandexMaps && !yandexMapsChecked) {
  			Intent yIntent = new Intent("ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP");
  			yIntent.setPackage("ru.yandex.yandexmaps");
			// try to get activity info
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(yIntent, 0);
			yandexMapsChecked = true;
			yandexMapsAvailable = !((list == null) || (list.size() == 0));
			if (yandexMapsAvailable)
				return true;
  		}
		return false;
  	}
  	
  	// Проверяем установлена ли Google-карта в системе пользователя
  	public static boolean isGoogleMapsInstalled(Context context) {
  		// Three probes run in turn: first an activity for an intent whose action is the Maps
  		// package name, then the package itself through getPackageInfo, then broadcast receivers
  		// for that same intent. Any Throwable is reported and cached as not installed.
  		try {
  			if (googleMapsChecked) {
  				return googleMapsAvailable;
  			}
  			if (!googleMapsChecked) {
  	  			PackageManager pm = context.getPackageManager();
  	  			Intent gIntent = new Intent("com.google.android.apps.maps");
  	  			gIntent.resolveActivity(pm);
  	  			if (gIntent.resolveActivity(pm) != null){//  is app in system
  	  				googleMapsChecked = true;//app installed, it's ok to start the intent
  	  				googleMapsAvailable = true;
  	  			    return true;
  	  			} else {
  	  				try {
  	  				    int flags = PackageManager.GET_META_DATA;
  	  				    // NameNotFoundException means the package is absent. It is swallowed so
  	  				    // that the broadcast-receiver probe still runs.
  	  				    PackageInfo pi = pm.getPackageInfo("com.google.android.apps.maps", flags);
  	  					if (pi != null) {
  	  	  			  		googleMapsChecked = true;
  	  	  				    googleMapsAvailable = true;
  	  						return true;
  	  					}
  	  				} catch (PackageManager.NameNotFoundException nnfe) {
  	  				}
  					// try to get broadcast reception info
  					googleMapsChecked = true;
  					List<ResolveInfo> list = pm.queryBroadcastReceivers(gIntent, 0);
  					googleMapsAvailable = !((list == null) || (list.size() == 0));
  					if (googleMapsAvailable)
  						return true;
  				}
  	  		}
  			// Reached when none of the three probes found Maps; the flags are by then cached as
  			// checked and unavailable.
  			return false;
  		} catch (Throwable callerr) {
  	         ErrorReporter.report(callerr);
  			googleMapsChecked = true;
  		 	googleMapsAvailable = false;
  		}
  		return false;
  	}

}
