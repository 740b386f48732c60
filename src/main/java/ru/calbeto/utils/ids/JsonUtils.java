/*
 * Reads values and API reply envelopes from org.json without throwing. A parse or lookup failure
 * is sent to ErrorReporter and replaced by the default, false, "", an empty object or null.
 * Several methods first unwrap an outer "response" object, so they accept both the full server
 * reply and its inner body.
 */
package ru.calbeto.utils.ids;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.Choice;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public final class JsonUtils {

  /**
   * Returns def when the key is missing. It also returns def when the value can't be read as an
   * int, and that case is reported as well.
   */
  public static int optInt(JSONObject host, String key, int def) {
    try {
      if (host.has(key))
        return host.getInt(key);
    } catch (JSONException e) {
      ErrorReporter.report(e);
    }

    return def;
  }

  public static String optString(JSONObject host, String key, String def) {
    try {
      if (host.has(key))
        return host.getString(key);
    } catch (JSONException e) {
      ErrorReporter.report(e);
    }

    return def;
  }

  /**
   * The key must hold an object with both "id" and "name". If either is missing, the JSONException
   * is reported and def is returned.
   */
  public static Choice optNamedEntity(JSONObject host, String key, Choice def) {
    try {
      if (host.has(key)) {
        JSONObject co = host.getJSONObject(key);
        return new Choice(co.getInt("id"), co.getString("name"));
      }
    } catch (JSONException e) {
      ErrorReporter.report(e);
    }

    return def;
  }

  /**
   * Проверяет корректность выполнения API запроса
   * @param json Строка с ответом JSON от сервера
   * @return Признак корректности выполнения API запроса
   */
  public static final boolean isResultOk(String json) {
    boolean result = false;

    try {
      JSONObject response = new JSONObject(json);
      if (response.has("response"))
        response = response.getJSONObject("response");

      // The check ignores case, so "ok" and "Ok" also count as success. A missing "result" gives
      // false.
      if (response.has("result") && response.getString("result").equalsIgnoreCase("OK"))
        result = true;
    } catch (JSONException e) {
      ErrorReporter.report(e);
    }

    return result;
  }

  /**
   * Unlike the String overload, this one does not unwrap "response", and it declares JSONException
   * instead of reporting it.
   */
  public static final boolean isResultOk(JSONObject response) throws JSONException {
    boolean result = false;

    if (response.has("result") && response.getString("result").equalsIgnoreCase("OK"))
      result = true;

    return result;
  }

  public static final String getMessage(String json) {
    String message;
    try {
      JSONObject response = new JSONObject(json);
      if (response.has("response"))
        response = response.getJSONObject("response");
      // A missing "message" is reported and gives "".
      message = response.getString("message");
    } catch (JSONException e) {
      ErrorReporter.report(e);
      message = "";
    }
    return message;
  }

  /**
   * Unwraps "response" and never returns null: bad text gives an empty object. parseObjectOrNull
   * below does no unwrapping and returns null instead.
   */
  public static JSONObject parseObject(String response) {
    JSONObject json;
    try {
      json = new JSONObject(response);
      if (json.has("response")) json = json.getJSONObject("response");
    } catch (JSONException e) {
      ErrorReporter.report(e);
      json = new JSONObject();
    }

    return json;
  }

  public static JSONObject parseObjectOrNull(String response) {
    JSONObject json = null;
    try {
      json = new JSONObject(response);
    } catch (JSONException e) {
      ErrorReporter.report(e);
    }

    return json;
  }

  /**
   * Returns null when the text is not a JSON array.
   */
  public static JSONArray parseArray(String response) {
    JSONArray array = null;

    try {
      array = new JSONArray(response);
    } catch (JSONException e) {
      ErrorReporter.report(e);
    }

    return array;
  }
}
