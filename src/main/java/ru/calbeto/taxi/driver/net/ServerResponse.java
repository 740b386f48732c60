/*
 * Parses a JSON server reply into result, message and answer code, then hands the payload to the
 * parseData hook. Subclasses override parseData, and it runs inside this constructor. Any
 * exception, including one from a null string, leaves result "ERROR" with the exception's message.
 */
package ru.calbeto.taxi.driver.net;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.ErrorReporter;

public class ServerResponse {
    private String result;
    private String message;
    private int answerCode;

    public ServerResponse(String data) {
        try {
            // Every "#\#" sequence becomes "#-#" before parsing; for example, a#\#b becomes a#-#b.
            data = data.replace("#\\#", "#-#");

            JSONObject top = new JSONObject(data);

            if (top.has("result")) {
                result = top.getString("result");
            } else {
                result = "";
            }
            if (top.has("answer_code")) {
                // answerCode stays 0 when the key is missing.
                answerCode = top.getInt("answer_code");
            }
            if (top.has("msg")) {
                message = top.getString("msg");
            }
            if (top.has("message")) {
                // When both keys are present, "message" overrides "msg".
                message = top.getString("message");
            }

            if (!isError()) {
                JSONObject jsonObject = top;
                // The payload is the "data" object if present, otherwise the whole top-level
                // object.
                if (top.has("data")) {
                    jsonObject = top.getJSONObject("data");
                }
                if (jsonObject == null) {
                    throw new NullPointerException("No server answer");
                }
                parseData(jsonObject);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
            result = "ERROR";
            message = e.getMessage();
        }
    }

    private boolean isError() {
        return result != null && result.equalsIgnoreCase("ERROR");
    }

    protected void parseData(JSONObject jsonObject_data) throws JSONException {
    }
}
