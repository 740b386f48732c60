/*
 * Base for server-described registration screens. The constructor reads the fields shared by every
 * screen, with 0 or empty-string defaults, then hands the required info object to the subclass's
 * parseInfo. parse picks the subclass from view_type; on unknown types or malformed JSON it
 * returns null instead of throwing.
 */
package ru.calbeto.taxi.driver.model;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.ErrorReporter;

public abstract class Screen {
	protected Screen(ScreenType type_arg, JSONObject json) throws JSONException {
		type = type_arg;
        cancelId = 0;
        successId = 0;
        step = 0;
        process = 0;
        cancelText = "";
        successText = "";
        caption = "";
        uid = "";

		if (json.has("process"))
			process = json.getInt("process");
		if (json.has("step"))
			step = json.getInt("step");
		if (json.has("success_id"))
			successId = json.getInt("success_id");
		if (json.has("cancel_id"))
			cancelId = json.getInt("cancel_id");
		if (json.has("uid"))
			uid = json.getString("uid");
		if (json.has("caption"))
			caption = json.getString("caption");
		if (json.has("success"))
			successText = json.getString("success");
		if (json.has("cancel"))
			cancelText = json.getString("cancel");
		
		// info is required; without it the constructor throws and parse returns null.
		JSONObject jsonObject = json.getJSONObject("info");
		parseInfo(jsonObject);
	}

	/**
	 * Called from the base constructor before subclass field initializers run, so fields set here
	 * must have no initializers or those would overwrite them.
	 */
	protected abstract void parseInfo(JSONObject jsonObject) throws JSONException;

	public int getProcess() {
		return process;
	}

	public int getStep() {
		return step;
	}

	public int getSuccessId() {
		return successId;
	}

	public int getCancelId() {
		return cancelId;
	}

	public String getUid() {
		return uid;
	}

	public String getCaption() {
		return caption;
	}

	public String getSuccessText() {
		return successText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public ScreenType getType() {
		return type;
	}

	ScreenType type;
    int process;
    int step;
    int successId;
    int cancelId;
    String uid;
    String caption;
    String successText;
	String cancelText;

	public static final Screen parse(JSONObject json) {
		Screen result = null;
		try {
			String viewType = json.getString("view_type");

			ScreenType type = null;
			// Matching ignores case, e.g. "Photo" gives ScreenType.photo; any other value leaves
			// type null and the result null.
			if (viewType.equalsIgnoreCase("field"))
				type = ScreenType.singleField;
			else if (viewType.equalsIgnoreCase("list"))
				type = ScreenType.fieldsList;
			else if (viewType.equalsIgnoreCase("text"))
				type = ScreenType.textMessage;
			else if (viewType.equalsIgnoreCase("web"))
				type = ScreenType.web;
			else if (viewType.equalsIgnoreCase("photo"))
				type = ScreenType.photo;

			if (type != null) {
				switch (type) {
				case singleField:
					result = new SingleFieldScreen(json);
					break;
				case fieldsList:
					result = new ListScreen(json);
					break;
				case textMessage:
					result = new TextScreen(json);
					break;
				case web:
					result = new WebScreen(json);
					break;
				case photo:
					result = new PhotoScreen(json);
					break;
				}
			}
		} catch (JSONException e) {
			// Any JSONException, from here or from a subclass constructor, is reported and yields
			// null.
			ErrorReporter.report(e);
		}
		return result;
	}
}
