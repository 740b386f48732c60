/*
 * Caches three login-field visibility flags read from the default shared preferences, each true
 * when its key is absent. getInstance builds one instance on the first call. The public fields are
 * only snapshots, so refresh must run again after the settings change for new values to show.
 */
package ru.calbeto.taxi.driver.app.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Which login fields the terminal shows: the server may hide the server list, the login and the
 * password (ServerConfig.applyServerParams writes that to the settings; refresh reads it back).
 */
public class ClientState {
    static ClientState instance;

    final Context context;
    public boolean serversVisible = true;
    public boolean loginVisible = true;
    public boolean passwordVisible = true;

    ClientState(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        refresh();
    }

    public static synchronized ClientState getInstance(Context context) {
        if (instance == null) {
            instance = new ClientState(context);
        }
        return instance;
    }

    public synchronized void refresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        serversVisible = prefs.getBoolean("servers_is_visible", true);
        loginVisible = prefs.getBoolean("login_is_visible", true);
        passwordVisible = prefs.getBoolean("password_is_visible", true);
    }
}
