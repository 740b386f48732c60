/*
 * Turns an incoming push message into a system notification that opens MainActivity.
 * GcmBroadcastReceiver starts this service with startWakefulService, and every call to
 * onStartCommand ends by stopping the service and calling completeWakefulIntent, which releases
 * the wake lock the receiver took. The notification is shown only when the push carries a
 * google.message_id and has a title or a message. The push's own id, tag and text are copied into
 * the launch intent so MainActivity can read them.
 */
package ru.calbeto.taxi.driver.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;

public class GCMIntentService extends Service
{
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MaximaTaxi.Driver", "GCM GCMIntentService onStartCommand");

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String title = getString(R.string.app_name);
            String message = extras.getString("message", "");
            String tag = extras.getString("m_tag", "");
            String idStr = extras.getString("m_id", "");
            String messageId = extras.getString("google.message_id", "");
            // Stays 0 when m_id is empty or cannot be parsed. For example, "42" gives 42 and "abc"
            // logs the exception and gives 0, so all such pushes share id 0.
            int idInt = 0;

            try {
                if (!StringUtils.isEmpty(idStr)) {
                    idInt = Integer.parseInt(idStr);
                }
            } catch (NumberFormatException e) {
                ErrorReporter.logException(e);
            }

            // The title comes from the app name resource, so unless that resource is empty, the
            // presence of google.message_id is what decides whether a notification is shown.
            if (!StringUtils.isEmpty(messageId)
                    && (!StringUtils.isEmpty(title)
                        || !StringUtils.isEmpty(message)))  {

                Intent sentIntent = new Intent(this, MainActivity.class);
                // The raw id string is passed on, not the parsed idInt.
                sentIntent.putExtra("notification_id", idStr);
                sentIntent.putExtra("notification_tag", tag);
                sentIntent.putExtra("message", message);

                // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP
                // brings an existing MainActivity to the top instead of stacking another one.
                sentIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |// 0x10000000
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);// 0x04000000

                    // The mask keeps the low 28 bits of the current time, so the request code is
                    // never negative. Each notification usually gets its own PendingIntent, so its
                    // extras are not overwritten by a later push, though two pushes in the same
                    // millisecond would share a code.
                    final int requestID =  (int) (System.currentTimeMillis() & 0xfffffff);
                    PendingIntent pi = PendingIntent.getActivity(
                            this,
                            requestID,
                            sentIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setContentIntent(pi)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message));


                    // A later push with the same tag and id replaces this notification instead of
                    // adding a new one.
                    mNotificationManager.notify(
                            tag,
                            idInt,
                            mBuilder.build());

                GCMIntentService.this.stopSelf();
                // Must run on every path; otherwise the wake lock taken by startWakefulService
                // stays held.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);

                return START_NOT_STICKY;
            }
        }
        // Reached when there are no extras or no google.message_id, so the service still stops and
        // releases the wake lock.
        stopSelf();
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        return START_NOT_STICKY;
    }
}
