/*
 * Reads the installed package's version name from the PackageManager, returning a caller-supplied
 * default when the lookup fails.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;

public final class AppVersion {

	public static final String getVersionName(Context context) {
		return getVersionName(context, "");
	}

	public static final String getVersionName(Context context, String defaultValue) {
		String version = defaultValue;
		// Any failure is logged and leaves the default in place.
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch(Exception e) {
			ErrorReporter.logException(e);
		}
		return version;
	}

}
