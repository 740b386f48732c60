/*
 * Holds the server's dictionary as a JSONArray, writes it to SharedPreferences as JSON text, and
 * reads it back wrapped in PrefsValues.
 */
package ru.calbeto.utils.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The dictionary the server sends as a JSON array; kept in SharedPreferences under "dictionary".
 */
public class DictionaryStore {

	static final String KEY = "dictionary";

	JSONArray entries;

	public DictionaryStore() {
	}

	public DictionaryStore(JSONArray entries) throws JSONException {
		// Null is rejected, so a store built with this constructor is always loaded; the
		// no-argument one starts unloaded.
		if (entries == null) throw new JSONException("No dictionary");
		this.entries = entries;
	}

	public boolean isLoaded() {
		return entries != null;
	}

	public void save(Context context, SharedPreferences preferences) {
		// Nothing is written while unloaded, so an earlier saved dictionary survives; apply()
		// writes asynchronously.
		if (entries != null) preferences.edit().putString(KEY, entries.toString()).apply();
	}

	/** Reads the saved dictionary; keeps the current one when none was saved or it is unreadable. */
	public PrefsValues load(Context context, SharedPreferences preferences) {
		String saved = preferences.getString(KEY, null);
		if (saved != null) {
			try {
				entries = new JSONArray(saved);
			} catch (JSONException e) {
				// A corrupt saved string is reported, and the in-memory entries, which may be
				// null, are returned unchanged.
				ru.calbeto.taxi.driver.util.ErrorReporter.report(e);
			}
		}
		// Wraps this store's own array object.
		return new PrefsValues(entries);
	}
}
