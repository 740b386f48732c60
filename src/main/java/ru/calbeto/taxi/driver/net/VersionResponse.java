/*
 * Extracts the server version from srv.ver in the response payload.
 */
package ru.calbeto.taxi.driver.net;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionResponse extends ServerResponse {

    /**
     * Has no initializer on purpose: parseData assigns it during the super constructor, and an
     * initializer would run afterwards and overwrite it.
     */
    private String version;

    public VersionResponse(String data) {
        super(data);
    }

    public String getVersion() {
        return version;
    }

    @Override
    protected void parseData(JSONObject jsonObject_data) throws JSONException {
        super.parseData(jsonObject_data);

        // Empty when srv or ver is missing; on an error response parseData is skipped, so
        // getVersion returns null.
        version = "";
        if (jsonObject_data.has("srv")) {
            JSONObject srv = jsonObject_data.getJSONObject("srv");
            if (srv.has("ver")) {
                version = srv.getString("ver");
            }
        }
    }
}
