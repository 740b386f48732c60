/*
 * Runs as a background thread that serves RequestManager's queue until stopped is set. Each pass
 * first delivers any delayed callbacks more than 500 ms old. It then takes the oldest queued
 * request, sends it with the client the manager chooses and calls back with the result; when
 * nothing is queued, it waits on signal for up to 500 ms. A result is delivered only if the
 * request's id is still in pendingIds, and the id is removed as the result is handled. Callbacks
 * whose isMainThread is false go back to the manager's delayed list instead of being called at
 * once.
 */
package ru.calbeto.utils.ids;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.ErrorReporter;

final class RequestWorker extends Thread {

  @Override
  public void run() {
    while (!RequestManager.stopped) {
      try {
        Vector postponedCallbacks = new Vector();
        long now = System.currentTimeMillis();
        synchronized (RequestManager.lock) {
          if (RequestManager.delayedCallbacks.size() > 0) {
            // Walks from the end, so removeElementAt(i) never shifts an entry not yet visited. Due
            // entries are collected newest first; for example, entries added at 0 ms and 100 ms
            // and seen at 700 ms are both due, and the later one is delivered first.
            for (int i = RequestManager.delayedCallbacks.size() - 1; i >= 0; i--) {
              PendingCallback call = (PendingCallback) RequestManager.delayedCallbacks.get(i);
              if (now - call.createdAt > 500) {
                postponedCallbacks.add(call);
                RequestManager.delayedCallbacks.removeElementAt(i);
              }
            }
          }
        }
        // Callbacks run after lock is released, so callback code does not hold up enqueue or
        // cancel on other threads.
        for (int i = 0; i < postponedCallbacks.size(); i++) {
          try {
            PendingCallback call = (PendingCallback) postponedCallbacks.get(i);
            // A success entry has no null check on callback, but postponeSuccess is only reached
            // when callback is non-null.
            if (call.isError && call.request.callback != null)
              call.request.callback.onError(call.request, call.message);
            else if (!call.isError)
              call.request.callback.onSuccess(call.request);
          }
          catch (Exception e) {
            // A failure in one callback is reported, and the remaining callbacks still run.
            ErrorReporter.report(e);
          }
        }

        Request request;
        synchronized (RequestManager.lock) {
          request = null;
          if (RequestManager.requestQueue.size() > 0) {
            // Takes the oldest request first; priority is not looked at.
            request = (Request) RequestManager.requestQueue.get(0);
            RequestManager.requestQueue.remove(0);
          }
        }

        if (request == null) {
          try {
            synchronized (RequestManager.signal) {
              // Ends early on enqueue's notify or on stop's interrupt. The loop then checks
              // stopped again.
              RequestManager.signal.wait(500L);
            }
          }
          catch (InterruptedException e) {
            // Это нормально. Можно игнорить
          }
          catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
          }
        }
        else {
          try {
            if (request.binaryResponse)
              request.setResponseBytes(RequestManager.executeForBytes(request));
            else
              request.setResponseText(RequestManager.execute(request));
          }
          catch (Exception e) {
            // Timeouts, EOF and connection failures map to fixed messages. Any other failure
            // passes the exception's own message, which may be null.
            ErrorReporter.report(e);
            String message = "";
            if (e instanceof SocketTimeoutException)
              message = "SocketTimeout";
            else if (e instanceof EOFException)
              message = "Сервис недоступен";
            else if (e instanceof ConnectException)
              message = "Ошибка передачи данных. Проверьте подключение к сети.";
            else
              message = e.getMessage();

            boolean isActual;
            synchronized (RequestManager.lock) {
              // The long id is boxed to Long, so contains matches the ids stored by enqueue. A
              // cancelled id gives false, and the error is dropped.
              isActual = RequestManager.pendingIds.contains(request.getRequestId());
              if (isActual) {
                Long r = request.getRequestId();
                int i = RequestManager.pendingIds.indexOf(r);
                if (i >= 0)
                  RequestManager.pendingIds.removeElementAt(i);
              }
              if (request.callback != null && isActual) {
                if (!request.callback.isMainThread()) {
                  RequestManager.postponeError(request, message);
                  // Skips the direct call below. The error reaches the callback through
                  // delayedCallbacks on a pass more than 500 ms later.
                  continue;
                }
              }
            }

            // Called outside lock, on this worker thread.
            if (request.callback != null && isActual)
              request.callback.onError(request, message);

            // Skips the success path for this failed request.
            continue;
          }

          // The same pending check and id removal as on the error path, this time for a success.
          boolean isActual;
          synchronized (RequestManager.lock) {
            isActual = RequestManager.pendingIds.contains(request.getRequestId());
            if (isActual) {
              Long r = request.getRequestId();
              int i = RequestManager.pendingIds.indexOf(r);
              if (i >= 0)
                RequestManager.pendingIds.removeElementAt(i);
            }
            if (request.callback != null && isActual) {
              if (!request.callback.isMainThread()) {
                RequestManager.postponeSuccess(request);
                continue;
              }
            }
          }

          if (request.callback != null && isActual)
            request.callback.onSuccess(request);
        }
      }
      catch (Exception e) {
        // Any unexpected failure in a pass is reported and the loop goes on, so the worker ends
        // only when stopped is set.
        ErrorReporter.report(e);
      }
    }
  }
}
