/*
 * Looks resources up by name at runtime through getIdentifier, so entries need no compiled
 * resource constants. get, getString and getText all return the same text.
 */
package ru.calbeto.taxi.driver.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The app's built-in table of texts and images keyed by a short id (command titles use the
 * command code as key, see CommandNames.getTitleId). An entry is a resource named "sr_<id>": a
 * string for texts, a drawable for images. A key without an entry reads as an empty text or a
 * null image.
 */
public final class StringResources {

    private StringResources() {
    }

    public static String get(Context context, short id) {
        // The short key is printed in decimal, so id 12 looks up sr_12; a negative id gives a name
        // with a minus sign, which no resource can have, so it reads as empty.
        int resId = context.getResources().getIdentifier("sr_" + id, "string", context.getPackageName());
        // getIdentifier returns 0 when nothing matches, and that maps to the empty string.
        return resId == 0 ? "" : context.getString(resId);
    }

    public static String getString(Context context, short id) {
        return get(context, id);
    }

    public static String getText(Context context, short id) {
        return get(context, id);
    }

    /**
     * The image under the key decoded with the given options (null for the defaults); null when
     * the table has none.
     */
    public static Bitmap getImage(Context context, short id, BitmapFactory.Options options) {
        int resId = context.getResources().getIdentifier("sr_" + id, "drawable", context.getPackageName());
        // The same 0 check gives null instead of attempting a decode.
        return resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
