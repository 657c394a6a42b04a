/*
 * Receives the upload outcome: the image URL on success, otherwise a message.
 */
package com.cyvitix.otakucamera.aws;

public interface PutImageAsyncCallback {
    public void onSuccessPostImage(String url);
    public void onFailedPostImage(String msg);
}
