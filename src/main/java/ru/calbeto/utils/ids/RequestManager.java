package ru.calbeto.utils.ids;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

/**
 * A static queue served by one worker thread. lock guards every shared Vector, and signal only
 * wakes the worker.
 */
public class RequestManager {
  public static OkHttpClient defaultClient;
  public static OkHttpClient longPollClient;
  public static OkHttpClient fastClient;
  /**
   * Timeouts are in milliseconds and only start() reads them, so changes apply to clients built by
   * the next start().
   */
  public static int connectTimeout = 30000;
  public static int readTimeout = 60000;
  public static int writeTimeout = 60000;
  public static int longPollConnectTimeout = 30000;
  public static int longPollReadTimeout = 600000;
  public static int longPollWriteTimeout = 600000;

  public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
  public static final MediaType TEXT_TYPE = MediaType.parse("application/text; charset=utf-8");
  public static final MediaType BINARY_TYPE = MediaType.parse("application/binary");
  public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded");

  public static String get(String url) throws IOException {
    com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
        .url(url)
        .build();
    return defaultClient.newCall(request).execute().body().string();
  }

  public static String post(String url, String content) throws IOException {
    RequestBody body = RequestBody.create(TEXT_TYPE, content);
    com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
        .url(url)
        .post(body)
        .build();
    return defaultClient.newCall(request).execute().body().string();
  }

  /**
   * Type 1 always goes through post() on defaultClient and ignores the poll flags and any
   * customizer. Other types go through selectClient.
   */
  public static String execute(Request request) throws IOException {
    String responseText = "";
    // Type 1 is sent as a text POST
    if (request.type == 1) {
      responseText = post(request.getUrl(), request.body);
    }
    else {
      com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
      if (request instanceof RequestCustomizer) {
        // A customizer sets the URL itself
        RequestCustomizer customizer = (RequestCustomizer) request;
        builder = customizer.customize(builder);
      }
      else
        builder = builder.url(request.getUrl());
      com.squareup.okhttp.Request request2 = builder.build();
      responseText = selectClient(request).newCall(request2).execute().body().string();
    }

    return responseText;
  }

  static final Object lock = new Object();
  static final Object signal = new Object();
  static Vector requestQueue = new Vector();
  static Vector pendingIds = new Vector();
  static boolean stopped = false;
  static Vector delayedCallbacks = new Vector();

  /**
   * Expects start() to have run. Any exception is reported, and finally still clears workerThread
   * so the first enqueue after the next start() starts a new worker. The interrupt wakes the
   * worker from its wait.
   */
  public static void stop() {
    try {
      synchronized (lock) {
        stopped = true;
        defaultClient.cancel(null);
        defaultClient = null;
        fastClient.cancel(null);
        fastClient = null;
        longPollClient.cancel(null);
        longPollClient = null;
        if (workerThread != null)
          workerThread.interrupt();
      }
    }
    catch (Exception e) {
      ErrorReporter2.reportError("Ошибка при остановке \"Отправка запросов на сервер\"", e);
    }
    finally {
      workerThread = null;
    }
  }

  /**
   * Stops at the first match. It looks for a queued request, then a delayed callback, and
   * otherwise drops the id from pendingIds so an in-flight result is not delivered.
   */
  public static void cancel(long requestId) {
    synchronized (lock) {
      for (int i = requestQueue.size() - 1; i >= 0; i--) {
        Request request = (Request) requestQueue.get(i);
        if (request.requestId == requestId) {
          requestQueue.removeElementAt(i);
          return;
        }
      }

      for (int i = delayedCallbacks.size() - 1; i >= 0; i--) {
        PendingCallback call = (PendingCallback) delayedCallbacks.get(i);
        if (call.request.getRequestId() == requestId) {
          delayedCallbacks.removeElementAt(i);
          return;
        }
      }
      Long r = requestId;
      if (pendingIds.contains(r))
        pendingIds.removeElementAt(pendingIds.indexOf(r));
    }
  }

  public static void start() {
    synchronized (lock) {
      stopped = false;

      defaultClient = new OkHttpClient();
      defaultClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
      defaultClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
      defaultClient.setWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS);

      fastClient = new OkHttpClient();
      // One tenth of the defaults: 3000 ms connect, 6000 ms read and 6000 ms write.
      fastClient.setConnectTimeout(connectTimeout / 10, TimeUnit.MILLISECONDS);
      fastClient.setReadTimeout(readTimeout / 10, TimeUnit.MILLISECONDS);
      fastClient.setWriteTimeout(writeTimeout / 10, TimeUnit.MILLISECONDS);

      longPollClient = new OkHttpClient();
      longPollClient.setConnectTimeout(longPollConnectTimeout, TimeUnit.MILLISECONDS);
      longPollClient.setReadTimeout(longPollReadTimeout, TimeUnit.MILLISECONDS);
      longPollClient.setWriteTimeout(longPollWriteTimeout, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * The worker delivers it on its own thread once it is more than 500 ms old.
   */
  static void postponeError(Request request, String message) {
    synchronized (lock) {
      delayedCallbacks.add(new PendingCallback(System.currentTimeMillis(), message, request));
    }
  }

  public static byte[] postForBytes(String url, String content) throws IOException {
    RequestBody body = RequestBody.create(TEXT_TYPE, content);
    com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
        .url(url)
        .post(body)
        .build();
    return defaultClient.newCall(request).execute().body().bytes();
  }

  public static byte[] executeForBytes(Request request) throws IOException {
    byte[] bytes = new byte[0];
    // Type 1 is sent as a text POST
    if (request.type == 1) {
      bytes = postForBytes(request.getUrl(), request.body);
    }
    else {
      com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
      if (request instanceof RequestCustomizer) {
        // A customizer sets the URL itself
        RequestCustomizer customizer = (RequestCustomizer) request;
        builder = customizer.customize(builder);
      }
      else
        builder = builder.url(request.getUrl());
      com.squareup.okhttp.Request request2 = builder.build();
      bytes = selectClient(request).newCall(request2).execute().body().bytes();
    }

    return bytes;
  }

  /**
   * Long poll wins when both flags are set. A null request uses defaultClient.
   */
  static OkHttpClient selectClient(Request request) {
    OkHttpClient client = defaultClient;
    if (request == null)
      client = defaultClient;
    else {
      if (request.isLongPoll())
        client = longPollClient;
      else if (request.isShortPoll())
        client = fastClient;
      else
        client = defaultClient;
    }
    return client;
  }

  static void postponeSuccess(Request request) {
    PendingCallback call = new PendingCallback(System.currentTimeMillis(), request);
    synchronized (lock) {
      delayedCallbacks.add(call);
    }
  }

  static Thread workerThread;
  /**
   * Takes no lock itself. The caller holds lock, so only one worker is created. None is created
   * while stopped: the first enqueue after start() creates it.
   */
  private static void startWorker() {
    if (workerThread == null && !stopped) {
      workerThread = new RequestWorker();
      workerThread.setName("Отправка запросов на сервер");
      workerThread.start();
    }
  }

  /**
   * The queue is first in, first out. Adding the id to pendingIds lets the worker deliver the
   * callback, and notify cuts the worker's 500 ms wait short.
   */
  public static void enqueue(Request request) {
    synchronized (lock) {
      startWorker();
      synchronized (lock) {
        requestQueue.add(request);
        Long r = request.getRequestId();
        pendingIds.add(r);
      }
      synchronized (signal) {
        signal.notify();
      }
    }
  }
}
