// Stand-in for the HTTP client library's request (obfuscated com.b.a.al): URL and optional POST body.
package com.b.a;

public final class al {
  final String url;
  final ao body;

  al(String url, ao body) {
    this.url = url;
    this.body = body;
  }
}
