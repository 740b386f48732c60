/*
 * Holds one queued HTTP call: its id, URL, type and body, which client to use, the callback to
 * notify, and the response the worker stores before calling back. Fields without an access
 * modifier are read directly by RequestManager and RequestWorker.
 */
package ru.calbeto.utils.ids;

public class Request {
  /**
   * cancel and the worker's pending check match requests by this id, so two live requests that
   * share an id can't be told apart.
   */
  long requestId;
  private String url;
  public int priority;
  public int type;
  public String body;
  /**
   * When true, the worker stores the body with setResponseBytes instead of setResponseText.
   */
  public boolean binaryResponse = false;

  public Request(int priority, long requestId, String url, RequestCallback callback, int type, String body) {
    this.requestId = requestId;
    this.url = url;
    this.callback = callback;
    this.priority = priority;
    this.type = type;
    this.body = body;
  }

  /**
   * Priority and type 0 and an empty body: a GET, sent through the default client unless a poll
   * flag is set.
   */
  public Request(long requestId, String url, RequestCallback callback) {
    this(0, requestId, url, callback, 0, "");
  }

  public String getUrl() {
    return url;
  }

  RequestCallback callback;
  /**
   * In selectClient, longPoll wins over shortPoll when both are set.
   */
  private boolean longPoll;
  private boolean shortPoll = false;
  String responseText;
  byte[] responseBytes;
  public final void setResponseText(String text) {
    responseText = text;
  }
  public final void setResponseBytes(byte[] bytes) {
    this.responseBytes = bytes;
  }
  public void setLongPoll(boolean longPoll) {this.longPoll = longPoll;}
  public void setShortPoll(boolean shortPoll) {this.shortPoll = shortPoll;}
  public final String getResponseText() {
    return responseText;
  }
  public final byte[] getResponseBytes() {
    return responseBytes;
  }
  public final long getRequestId() {
    return requestId;
  }
  public boolean isLongPoll() {
    return longPoll;
  }
  public boolean isShortPoll() {
    return shortPoll;
  }
}
