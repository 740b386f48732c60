// Stand-in for the HTTP client library's call (obfuscated; the code only chains on it): runs one
// request through java.net.HttpURLConnection.
package com.b.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ak {
  final ai client;
  final al request;

  ak(ai client, al request) {
    this.client = client;
    this.request = request;
  }

  /** Executes the call and reads the whole reply; any HTTP status gives a reply. */
  public ap a() throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
    client.active.add(c);
    try {
      c.setConnectTimeout(client.connectTimeout);
      c.setReadTimeout(client.readTimeout);
      if (request.body != null) {
        byte[] out = request.body.bytes();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", request.body.type.value);
        c.setFixedLengthStreamingMode(out.length);
        try (OutputStream os = c.getOutputStream()) {
          os.write(out);
        }
      }
      int code = c.getResponseCode();
      InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream is = in) {
          is.transferTo(bytes);
        }
      }
      return new ap(code, new aq(bytes.toByteArray()));
    } finally {
      client.active.remove(c);
      c.disconnect();
    }
  }
}
