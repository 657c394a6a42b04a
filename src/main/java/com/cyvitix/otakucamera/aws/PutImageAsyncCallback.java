package com.cyvitix.otakucamera.aws;

public interface PutImageAsyncCallback {
    public void onSuccessPostImage(String filename);
    public void onFailedPostImage(String msg);
}
