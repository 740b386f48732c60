/*
 * The worker calls these. When isMainThread returns false, the callback is put off by more than
 * 500 ms.
 */
package ru.calbeto.utils.ids;

public interface RequestCallback {
  void onSuccess(Request request);
  void onError(Request request, String message);
  boolean isMainThread();
}
