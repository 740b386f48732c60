// Stand-in for the HTTP client library's media type (obfuscated com.b.a.ah): a content type.
package com.b.a;

public final class ah {
  final String value;

  ah(String value) {
    this.value = value;
  }

  /** Parses a content type such as "application/json; charset=utf-8". */
  public static ah a(String value) {
    return new ah(value);
  }
}
