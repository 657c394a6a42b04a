package com.cyvitix.otakucamera.aws;

public class AWSConfig {


    public static final String HOST_NAME = "api.photoapp.example";

    public static final String BASIC_AUTH_USER = "photoapp_android";
    public static final String ENC_BASIC_AUTH_PASS = "";

    public static final String ENC_S3_ACCESS_KEY_ID = "";
    public static final String ENC_S3_SECRET_KEY = "";

    public static final String S3_PICTURE_BUCKET = "YOUR_S3_BUCKET";
}
