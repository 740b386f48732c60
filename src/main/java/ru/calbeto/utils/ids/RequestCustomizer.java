/*
 * A queued Request that implements this builds its own OkHttp request, URL included.
 */
package ru.calbeto.utils.ids;

import com.squareup.okhttp.Request;

public interface RequestCustomizer {
  Request.Builder customize(Request.Builder builder);
}
