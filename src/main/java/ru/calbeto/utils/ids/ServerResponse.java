/*
 * Base class for parsed server replies. The constructor reads the inner "response" object of a
 * JSON string and passes it to parse, which sets warning, info, message and action from its
 * contents. Any failure, including a "result" of "error", ends in the constructor's catch, which
 * reports it, sets error and keeps the exception message. parse is protected and not final, so
 * subclasses can override it to read their own fields.
 */
package ru.calbeto.utils.ids;

import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.ErrorReporter;

public abstract class ServerResponse {
  protected boolean error;
  boolean warning;
  boolean info;
  protected String message;
  protected String action;

  /**
   * Describes a reply with no error, warning or info, and a null action.
   */
  public ServerResponse() {
    error = false;
    warning = false;
    info = false;
    message = "";
  }

  public ServerResponse(String json) {
    try {
      // A missing or non-object "response" throws JSONException here, which the catch below
      // handles.
      JSONObject jsonObject = new JSONObject(json).getJSONObject("response");
      if (jsonObject != null)
        parse(jsonObject);
      else
        throw new NullPointerException("No server answer");
    } catch (Exception e) {
      ErrorReporter.report(e);
      error = true;
      message = e.getMessage();
    }
  }

  protected void parse(JSONObject jsonObject) {
    try {
      if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("error")) {
        // The server's message becomes the exception message, so the constructor stores it in
        // message and sets error.
        throw new Exception(jsonObject.getString("message"));
      }
      else if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("warning")) {
        warning = true;
        message = jsonObject.getString("message");
      }
      else if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("message")) {
        info = true;
        message = jsonObject.getString("message");
      }
      // "action" is read for every result except "error", which throws before reaching this line.
      if (jsonObject.has("action"))
        action = jsonObject.getString("action");
    } catch (Throwable exc) {
      // Passed on unchecked so the constructor can record the error
      throw sneakyThrow(exc);
    }
  }

  public final boolean isError() {
    return error;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
