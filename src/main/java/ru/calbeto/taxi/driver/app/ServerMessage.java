/*
 * Value object for a message from the server, built from a JSON object holding id, text and date
 * strings.
 */
package ru.calbeto.taxi.driver.app;

import org.json.JSONObject;

import ru.calbeto.utils.ids.JsonUtils;

public final class ServerMessage {
    String messageId;
    String text;
    String date;

    ServerMessage(String id, String text, String date) {
        messageId = id;
        this.text = text;
        this.date = date;
    }

    /**
     * Returns null for a null object. Missing keys fall back to an empty string instead of failing
     * the parse.
     */
    public static final ServerMessage fromJson(JSONObject jo) {
        if (jo == null)
            return null;

        String messageId = JsonUtils.optString(jo, "id", "");
        String text = JsonUtils.optString(jo, "text", "");
        String date = JsonUtils.optString(jo, "date", "");

        return new ServerMessage(messageId, text, date);
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
