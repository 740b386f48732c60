package ru.calbeto.taxi.driver;

import android.content.SharedPreferences;

/**
 * The terminal's numbered settings (e.g. 90 map zoom, 98 map app), kept in the default
 * SharedPreferences under their number.
 */
public class PreferencesHolder {
    final SharedPreferences preferences;

    public PreferencesHolder(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(int key, String defaultValue) {
        return preferences.getString(String.valueOf(key), defaultValue);
    }
}
