/*
 * Checked base exception for the app's own errors, built from a message, a cause, or both.
 */
package com.cyvitix.otakucamera.exception;

public class TomException extends Exception {
  private static final long serialVersionUID = 1L;

  public TomException(String message) {
    super(message);
  }

  public TomException(Throwable cause) {
    super(cause);
  }

  public TomException(String message, Throwable cause) {
    super(message, cause);
  }
}
