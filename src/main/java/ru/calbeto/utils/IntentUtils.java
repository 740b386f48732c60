/*
 * Starts a view activity for a URL from any kind of Context.
 */
package ru.calbeto.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

	/** Opens url in the browser (or the app that takes it); errors go to the caller. */
	public static void openLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A non-Activity context has no task to start into, and Android requires
		// FLAG_ACTIVITY_NEW_TASK there.
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
