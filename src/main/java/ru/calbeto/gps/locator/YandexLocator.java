/*
 * Performs one geocoding lookup in two steps that must run in order. prepareRequest builds the GET
 * URL from the stored setting, the address and the optional point and key. executeRequest then
 * fetches that URL, blocking the calling thread, and parses the answer into a LocationResult that
 * getResult returns. Each successful executeRequest replaces the previous result.
 */
package ru.calbeto.gps.locator;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.utils.geo.GeoPoint;
import ru.calbeto.utils.geo.locator.LocationResult;

/**
 * Client of the geocoder web service: asks it for the point of an address. The service's URL is
 * the setting "geocoder_url" (R.string.default_geocoder_url by default). Request: GET
 * {url}?geocode={address}[&ll={lon},{lat} near this point][&key={key}]. Answer: a JSON object with
 * the strings "latitude", "longitude", "distance" (metres) and "text", or "error" with the reason.
 */
public class YandexLocator {
    final Context context;
    final GeoPoint near;
    final String key;
    final String address;
    String requestUrl;
    LocationResult result;

    public YandexLocator(Context context, GeoPoint near, String key, String address) {
        this.context = context;
        this.near = near;
        this.key = key;
        this.address = address;
    }

    /** Builds the request URL from the setting and the address. */
    public void prepareRequest() throws Exception {
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("geocoder_url", context.getString(R.string.default_geocoder_url));
        // The separator is '&' when the configured base URL already has a query, so the geocode
        // parameter never gets a second '?'.
        StringBuilder url = new StringBuilder(base).append(base.indexOf('?') < 0 ? '?' : '&')
                .append("geocode=").append(URLEncoder.encode(address, "UTF-8"));
        if (!GeoPoint.isEmpty(near)) {
            // The point is sent longitude first, then latitude. It is left out when
            // GeoPoint.isEmpty reports no point.
            url.append("&ll=").append(near.longitude).append(',').append(near.latitude);
        }
        // A null or empty key leaves the parameter out.
        if (key != null && key.length() > 0) {
            url.append("&key=").append(URLEncoder.encode(key, "UTF-8"));
        }
        requestUrl = url.toString();
    }

    /** Sends the request and reads the answer into the result; an error answer sets result.error. */
    public void executeRequest() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // Codes of 400 and above read the error stream, which may be null; that is why the
            // loop checks for null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            LocationResult answer = new LocationResult();
            // Any code other than 200, including other 2xx and 3xx codes, becomes an error whose
            // text is "HTTP " plus the code. The body is not parsed in that case.
            if (code != HttpURLConnection.HTTP_OK) {
                answer.error = true;
                answer.text = "HTTP " + code;
            } else {
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                // Missing strings come back empty rather than null, so a 200 answer never leaves a
                // result field null.
                answer.error = json.has("error");
                answer.text = json.optString(answer.error ? "error" : "text", "");
                answer.latitude = json.optString("latitude", "");
                answer.longitude = json.optString("longitude", "");
                answer.distance = json.optString("distance", "");
            }
            // If reading or JSON parsing throws, result keeps its previous value.
            result = answer;
        } finally {
            connection.disconnect();
        }
    }

    /** The answer of executeRequest; null before it. */
    public LocationResult getResult() {
        return result;
    }
}
