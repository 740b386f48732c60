// Stand-in for the HTTP client library's request body (obfuscated com.b.a.ao): typed bytes to send.
package com.b.a;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ao {
  final ah type;
  final String text;
  final File file;

  ao(ah type, String text, File file) {
    this.type = type;
    this.text = text;
    this.file = file;
  }

  /** A body of UTF-8 text. */
  public static ao a(ah type, String text) {
    return new ao(type, text, null);
  }

  /** A body read from a file when sent. */
  public static ao a(ah type, File file) {
    return new ao(type, null, file);
  }

  byte[] bytes() throws IOException {
    return file != null ? Files.readAllBytes(file.toPath()) : text.getBytes(StandardCharsets.UTF_8);
  }
}
