// Stand-in for the HTTP client library's response (obfuscated; the code only chains on it).
package com.b.a;

public final class ap {
  final int code;
  final aq body;

  ap(int code, aq body) {
    this.code = code;
    this.body = body;
  }

  /** The reply body. */
  public aq g() {
    return body;
  }
}
