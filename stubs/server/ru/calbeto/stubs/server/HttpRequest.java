/*
 * Stand-in for the dispatch server's HTTP side (stubs/, not the app's code): one HTTP request the
 * stand-in got on its port.
 */
package ru.calbeto.stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class HttpRequest {
    public final String method;
    public final String path;
    public final String query;
    public final byte[] body;
    boolean taken;

    HttpRequest(final String method, final String path, final String query, final byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
    }

    /** A parameter of the query string or of a form body, decoded; null if absent. */
    public String param(final String name) {
        for (final String source : new String[] {query, new String(body, StandardCharsets.UTF_8)}) {
            for (final String pair : source.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : "?" + query) + " (" + body.length + " bytes)";
    }
}
