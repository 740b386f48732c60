// Stand-in for the HTTP client library's response body (obfuscated; the code only chains on it).
package com.b.a;

import java.nio.charset.StandardCharsets;

public final class aq {
  final byte[] bytes;

  aq(byte[] bytes) {
    this.bytes = bytes;
  }

  /** The body as bytes. */
  public byte[] e() {
    return bytes;
  }

  /** The body as UTF-8 text. */
  public String f() {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
