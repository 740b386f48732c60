/*
 * A one-field holder that carries the dictionary JSONArray out of DictionaryStore.load.
 */
package ru.calbeto.utils.data.prefs;

import org.json.JSONArray;

/** The dictionary values read back from preferences (null when none). */
public class PrefsValues {

	public final JSONArray values;

	public PrefsValues(JSONArray values) {
		this.values = values;
	}
}
