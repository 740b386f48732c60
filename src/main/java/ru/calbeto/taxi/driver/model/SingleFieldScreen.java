/*
 * Screen asking for one value, with its prompt, hint, value type, prefix, mask and the server's
 * initial value read from info.
 */
package ru.calbeto.taxi.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleFieldScreen extends Screen {
	protected SingleFieldScreen(JSONObject jsonObject) throws JSONException {
		super(ScreenType.singleField, jsonObject);
	}

	@Override
	protected void parseInfo(JSONObject jsonObject) throws JSONException {
		value_type = "";
		value = "";
		initialValue = "";
		hint = "";
		prompt = "";
		if (jsonObject.has("prompt"))
			prompt = jsonObject.getString("prompt");
		if (jsonObject.has("hint"))
			hint = jsonObject.getString("hint");
		if (jsonObject.has("val_type"))
			value_type = jsonObject.getString("val_type");
		if (jsonObject.has("val")) {
			// Both start from val; sendValue later overwrites value, while initialValue keeps the
			// server's value.
			initialValue = value = jsonObject.getString("val");
		}
		// id has no fallback, so it stays null when the key is absent.
		if (jsonObject.has("id"))
			id = jsonObject.getString("id");
		if (jsonObject.has("prefix"))
			prefix = jsonObject.getString("prefix");
		else 
			prefix = "";
		if (jsonObject.has("mask"))
			mask = jsonObject.getString("mask");
		else 
			mask = "";
		// Only an integer 1 enables empty input; a missing key leaves it false, and a non-numeric
		// value throws.
		if (jsonObject.has("allow_empty"))
			allowEmpty = 1 == jsonObject.getInt("allow_empty");
	}

	public String getPrompt() {
		return prompt;
	}

	public String getHint() {
		return hint;
	}

	public String getValue() {
		return value;
	}

	public String getValueType() {
		return value_type;
	}

	public String getFieldId() {
		return id;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getMask() {
		return mask;
	}

	public boolean getAllowEmpty() {
		return allowEmpty;
	}


	String prompt;
	String hint;
	String value;
	String value_type;
	String id;
	String prefix;
	String mask;
	private boolean allowEmpty;

	String initialValue;
}
