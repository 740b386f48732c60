/*
 * Text message screen whose body comes from info as HTML or plain text.
 */
package ru.calbeto.taxi.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextScreen extends Screen {

	protected TextScreen(JSONObject jsonObject) throws JSONException {
		super(ScreenType.textMessage, jsonObject);
	}

	@Override
	protected void parseInfo(JSONObject jsonObject) throws JSONException {

		// html wins when both keys exist; with neither, the text is empty and not HTML.
		if (jsonObject.has("html")) {
			text = jsonObject.getString("html");
			html = true;
		} else if (jsonObject.has("text")) {
			text = jsonObject.getString("text");
			html = false;
		} else {
			text = "";
			html = false;
		}
	}

	boolean html;
	String text;

	public boolean getHtml() {
		return html;
	}

	public String getText() {
		return text;
	}
}
