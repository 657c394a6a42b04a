/*
 * Holds the constants the upload client reads: the REST root, the basic-auth user and encoded
 * password, the encoded S3 keys, the bucket and the S3 endpoint.
 */
package com.cyvitix.otakucamera.aws;

public class AWSConfig {


    public static final String HOST_NAME = "127.0.0.1:18080";
    /**
     * The client appends paths such as /v1/id and /v1/pic to this plain-http root.
     */
    public static final String API_URL_ROOT = "http://" + HOST_NAME;

    public static final String BASIC_AUTH_USER = "photoapp_android";
    public static final String ENC_BASIC_AUTH_PASS = "";

    public static final String ENC_S3_ACCESS_KEY_ID = "";
    public static final String ENC_S3_SECRET_KEY = "";

    public static final String S3_PICTURE_BUCKET = "YOUR_S3_BUCKET";
    public static final String S3_ENDPOINT = "http://127.0.0.1:18080/s3";
}
