/*
 * Takes push broadcasts and routes them. A registration intent saves its token through
 * ServerConfig. Any other intent is handed to GCMIntentService under a wake lock.
 */
package ru.calbeto.taxi.driver.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import ru.calbeto.taxi.driver.ServerConfig;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MaximaTaxi.Driver", "GCM GcmBroadcastReceiver recive");

        // A registration intent carries the new device token, which goes to the settings and the engine.
        String token = intent.getStringExtra("registration_id");
        if (token != null) {
            ServerConfig.saveDeviceToken(context, token);
            setResultCode(Activity.RESULT_OK);
            return;
        }

        // The same intent is retargeted explicitly at GCMIntentService with a fixed action.
        // startWakefulService holds a wake lock until the service calls completeWakefulIntent.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        intent.setAction("ru.calbeto.gcm.show_push_message");
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
