package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the support library's NotificationCompat.Builder (obfuscated ce), over the
 * framework's Notification.Builder on a default channel.
 */
public class ce {
    static final String CHANNEL_ID = "default";
    final Notification.Builder builder;

    public ce(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        builder = new Notification.Builder(context, CHANNEL_ID);
    }

    /** setSmallIcon(icon). */
    public ce a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** setContentTitle(title). */
    public ce a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** setContentText(text). */
    public ce b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** setWhen(when). */
    public ce a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** setSound(sound). */
    public ce a(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** setContentIntent(intent). */
    public ce a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** setStyle(style). */
    public ce a(cd style) {
        builder.setStyle(style.style);
        return this;
    }

    /** build(). */
    public Notification a() {
        return builder.build();
    }
}
