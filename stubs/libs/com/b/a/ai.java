// Stand-in for the HTTP client library's client (obfuscated com.b.a.ai): timeouts and calls,
// carried out with java.net.HttpURLConnection.
package com.b.a;

import java.net.HttpURLConnection;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public final class ai {
  int connectTimeout = 10000;
  int readTimeout = 10000;
  long writeTimeout = 10000;
  final Vector<HttpURLConnection> active = new Vector<>();

  /** Connect timeout. */
  public void a(long timeout, TimeUnit unit) {
    connectTimeout = (int) unit.toMillis(timeout);
  }

  /** Read timeout. */
  public void b(long timeout, TimeUnit unit) {
    readTimeout = (int) unit.toMillis(timeout);
  }

  /** Write timeout (HttpURLConnection has none; kept for the caller). */
  public void c(long timeout, TimeUnit unit) {
    writeTimeout = unit.toMillis(timeout);
  }

  /** A call of this request. */
  public ak a(al request) {
    return new ak(this, request);
  }

  /** Cancels the calls in flight with this tag; requests carry no tag, so null cancels them all. */
  public void a(Object tag) {
    if (tag == null) {
      for (HttpURLConnection c : active.toArray(new HttpURLConnection[0])) {
        c.disconnect();
      }
    }
  }
}
