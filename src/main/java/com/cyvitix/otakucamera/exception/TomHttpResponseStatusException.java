/*
 * Checked error that carries an HTTP status code, reason phrase and URI, each readable back
 * through a getter.
 */
package com.cyvitix.otakucamera.exception;

public class TomHttpResponseStatusException extends TomException {
  private static final long serialVersionUID = 1L;
  private final int mStatusCode;
  private final String mReasonPhrase;
  private final String mUri;

  public TomHttpResponseStatusException(String uri, int statusCode, String reasonPhrase) {
    // The message holds only the code and the URI; the reason phrase is kept just in its field.
    super("Invalid status code " + statusCode + " at " + uri);
    mUri = uri;
    mStatusCode = statusCode;
    mReasonPhrase = reasonPhrase;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public String getReasonPhrase() {
    return mReasonPhrase;
  }

  public String getUri() {
    return mUri;
  }

}
