/*
 * Describes one input field of a server-defined form and converts its values. fromJson builds a
 * field from a JSON item; if the item is malformed it reports the error and returns null, and
 * ListScreen keeps only the non-null fields. currentValue starts as the default and is then
 * replaced through setCurrentValue. The static helpers format and parse dates and booleans as
 * strings.
 */
package ru.calbeto.taxi.driver.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.selfregister.FieldType;
import ru.calbeto.taxi.driver.selfregister.FieldTypeParser;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;

public final class FormField {
	public String getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public FieldType getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	/**
	 * Required fields get a leading asterisk, e.g. name "Phone" with disallowEmpty true gives
	 * "*Phone".
	 */
	public String getDisplayName() {
		return (disallowEmpty ? "*" : "") + name;
	}

	public boolean getDisallowEmpty() {
		return disallowEmpty;
	}

	public String getMask() {
		return mask;
	}

	/**
	 * Package-private, so outside this package fields come from fromJson; currentValue begins
	 * equal to defaultValue.
	 */
	FormField(String id, String name, FieldType type, String defaultValue, boolean disallowEmpty, String mask) {
		this.id = id; 
		this.name = name; 
		this.type = type;
		this.defaultValue = defaultValue;
		this.disallowEmpty = disallowEmpty;
		this.mask = mask;
		currentValue = defaultValue;
	}
	
	String id;
	String name;
	FieldType type;
	String defaultValue;
	String currentValue;
	boolean disallowEmpty;
	String mask;

	
	public static String formatDate(final int year, final int month, final int day, final String format) {
		SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
		// java.util.Date takes years since 1900 and a zero-based month, so formatDate(2020, 0, 15,
		// "dd.MM.yyyy") gives "15.01.2020"; out-of-range months or days roll over into the next
		// month or year.
		Date date = new Date(year - 1900, month, day);
		return sdf.format(date);
	}

	public static String booleanToString(boolean value) {
		if (value)
			return "true";
		else
			return "false";
	}
	
	/**
	 * Returns true only for "true" in any letter case, e.g. "TRUE"; every other value, such as "1"
	 * or "yes", yields false.
	 */
	public static boolean parseBoolean(String value) {
		if (!StringUtils.isEmpty(value)) {
			if (value.equalsIgnoreCase("true")) {
				return true;
			}
		}
		return false;
	}

	public static Calendar parseCalendar(String value, String format) {
		Calendar calendar = null;
		SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(format);
		try {
			java.util.Date date = simpleDateFormat.parse(value);
			calendar = java.util.Calendar.getInstance();
			calendar.setTime(date);
		} catch (ParseException e) {
			ErrorReporter.report(e);
		}

		// Null when the text does not match the format, so callers must check before use.
		return calendar;
	}


	public static FormField fromJson(JSONObject jsonObject) {
		FormField result = null;
		try {
			// Only id, name and type are required; if one is missing, the exception is reported
			// and the method returns null.
			String id = jsonObject.getString("id");
			String caption = jsonObject.getString("name");
			String strType = jsonObject.getString("type");
			FieldType type = FieldTypeParser.parseType(strType);
			boolean disallowEmpty = false;
			if (jsonObject.has("disallow_empty")) {
				disallowEmpty = jsonObject.getBoolean("disallow_empty");
			}
			String defaultValue = "";
			if (jsonObject.has("default")) {
				defaultValue = jsonObject.getString("default");
			}
			String mask = "";
			if (jsonObject.has("extra")) {
				JSONObject extra = jsonObject.getJSONObject("extra");
				// The mask is read from extra only for Date fields; a Date field whose extra lacks
				// mask is rejected as a whole.
				if (type == FieldType.Date)
				    mask = extra.getString("mask");
			}

			result = new FormField(id, caption, type, defaultValue, disallowEmpty, mask);
		} catch (JSONException e) {
			ErrorReporter.report(e);
		}
		return result;
	}

}
