/*
 * Immutable record of a queued callback; the constructor chosen fixes isError, and only the error
 * form carries a message.
 */
package ru.calbeto.utils.ids;

/**
 * A callback the worker delivers later on its own thread: an error (with its message) or a success.
 */
final class PendingCallback {
  /**
   * Time the callback was queued; its clock and unit come from the caller.
   */
  final long createdAt;
  final String message;
  final Request request;
  final boolean isError;

  PendingCallback(long createdAt, String message, Request request) {
    this.createdAt = createdAt;
    this.message = message;
    this.request = request;
    this.isError = true;
  }

  PendingCallback(long createdAt, Request request) {
    this.createdAt = createdAt;
    this.message = null;
    this.request = request;
    this.isError = false;
  }
}
