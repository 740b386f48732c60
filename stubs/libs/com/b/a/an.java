// Stand-in for the HTTP client library's request builder (obfuscated com.b.a.an).
package com.b.a;

public final class an {
  String url;
  ao body;

  /** Sets the URL. */
  public an a(String url) {
    this.url = url;
    return this;
  }

  /** Makes it a POST with this body. */
  public an a(ao body) {
    this.body = body;
    return this;
  }

  /** Builds the request. */
  public al a() {
    return new al(url, body);
  }
}
