/*
 * Screen holding a list of form fields parsed from the items array of the info object.
 */
package ru.calbeto.taxi.driver.model;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListScreen extends Screen {

	protected ListScreen(JSONObject jsonObject) throws JSONException {
		super(ScreenType.fieldsList, jsonObject);
	}

	@Override
	protected void parseInfo(JSONObject jsonObject) throws JSONException {
		// Runs inside the Screen constructor, so items has no initializer that would overwrite it;
		// a missing items key leaves the list empty.
		items = new Vector();

		if (jsonObject.has("items")) {
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				FormField item = FormField.fromJson(obj);
				// Items that FormField.fromJson rejects are skipped rather than failing the
				// screen.
				if (item != null) {
					items.add(item);
				}
			}
		}
	}

	Vector<FormField> items;

	public Vector<FormField> getItems() {
		return items;
	}
}
