/*
 * Subtype of TomException for input/output failures, with the same three constructors passing
 * message and cause up.
 */
package com.cyvitix.otakucamera.exception;

public class TomIOException extends TomException {

  private static final long serialVersionUID = 1L;

  public TomIOException(String message) {
    super(message);
  }

  public TomIOException(Throwable cause) {
    super(cause);
  }

  public TomIOException(String message, Throwable cause) {
    super(message, cause);
  }
}
