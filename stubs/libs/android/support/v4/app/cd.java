package android.support.v4.app;

import android.app.Notification;

/**
 * Stand-in for the support library's NotificationCompat.BigTextStyle (obfuscated cd), over the
 * framework's Notification.BigTextStyle.
 */
public class cd {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** bigText(text). */
    public cd a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
