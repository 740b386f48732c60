/*
 * Screen that shows a web page; url is its one required info key, so a missing url makes
 * Screen.parse return null.
 */
package ru.calbeto.taxi.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebScreen extends Screen {

	protected WebScreen(JSONObject jsonObject) throws JSONException {
		super(ScreenType.web, jsonObject);
	}

	@Override
	protected void parseInfo(JSONObject jsonObject) throws JSONException {
		url = jsonObject.getString("url");
	}

	String url;

	public String getUrl() {
		return url;
	}
}
