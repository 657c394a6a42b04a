/*
 * Drives a three-step upload against a REST backend and an S3-compatible store. getIdAndFilename
 * asks /v1/id for an id and a filename, putImageSync uploads the local image file under that
 * filename, and putImageInfo posts metadata to /v1/pic. Each HTTP call builds its own
 * DefaultHttpClient with basic-auth credentials limited to the request's host and port, sets the
 * same User-Agent, and shuts the connection manager down when done. Failures come back as null or
 * false, not as exceptions. The only instance state is the S3 client, which is rebuilt on every
 * upload.
 */
package com.cyvitix.otakucamera.aws;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import asia.abeja.cryption.Base64Cryption;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OtakuCameraAPIClient {
	/**
	 * This flag gates only logd; Log.e calls and printStackTrace output are always emitted.
	 */
	private static boolean ENABLE_LOG = false;
	private static final String TAG = "OtakuCameraAPIClient";
    public static final String API_VERSION = "1.0";

	/**
	 * Replaced on each putImageSync call and read only there.
	 */
	private AmazonS3Client s3Client = null;

	/**
	 * Produces the same format as setUserAgent, for example "OtakuCamera/1.0 (<model>; 13 Android;
	 * en_US)". It is static so it can be used without an instance.
	 */
	public static String buildUserAgent() {
        StringBuilder uaBuilder = new StringBuilder();

        String APP_VERSION = "OtakuCamera/" + API_VERSION;

        String osVer = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String locale = Locale.getDefault().toString();
        uaBuilder.append(APP_VERSION).append(" (")
        .append(model).append("; ")
        .append(osVer).append(" Android; ")
        .append(locale).append(")");

        return uaBuilder.toString();
    }

	/**
	 * The TAG parameter shadows the class constant, so callers choose the tag.
	 */
	private static void logd(String TAG, String msg) {
		if(ENABLE_LOG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Returns the parsed JSON body whatever the HTTP status code is. It returns null on a
	 * transport error or when the body is not valid JSON, so callers must check the "status" field
	 * themselves.
	 */
	public JSONObject getIdAndFilename() {
	    JSONObject rjsonObj;

        String url = AWSConfig.API_URL_ROOT + "/v1/id";
        logd(TAG, url);
        HttpGet request = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        UsernamePasswordCredentials passwordCredentials = new UsernamePasswordCredentials(AWSConfig.BASIC_AUTH_USER, Base64Cryption.xor_decode_Base64(AWSConfig.ENC_BASIC_AUTH_PASS));
        // Scoping the credentials to the URL's own host and port means they are offered only to
        // that server.
        AuthScope authScope = new AuthScope(request.getURI().getHost(), request.getURI().getPort());
        httpClient.getCredentialsProvider().setCredentials(authScope, passwordCredentials);

        setUserAgent(httpClient);

        String response = null;

        try {
            HttpResponse httpResp = httpClient.execute(request);
            // The status code is only logged; an error page is still read and parsed below as if
            // it were a normal reply.
            int statusCode = httpResp.getStatusLine().getStatusCode();
            logd(TAG, "--------------------------------statusCode = " + statusCode);

            HttpEntity httpEntity = httpResp.getEntity();
            response = EntityUtils.toString(httpEntity);
            logd(TAG, response);
            // Releases the entity's stream before the finally block shuts the connection manager
            // down.
            httpEntity.consumeContent();

        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        } finally {
            // This runs on the early returns from the catch blocks too. The client is created per
            // call, so it is never reused after shutdown.
            httpClient.getConnectionManager().shutdown();
        }

        if(response == null) {
            Log.e(TAG, "response is null");
            rjsonObj = null;
        }
        else {
            try {
                // A body that is not JSON, such as an HTML error page, ends in the catch and
                // yields null.
                rjsonObj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                rjsonObj= null;
            }
        }

        return rjsonObj;

    }

	//////////////////////////////////////////////////////////////////////////////////////////////////////Put Image(S3 sync)

	public JSONObject putImageInfo(JSONObject putImageInfoParams) {
	    JSONObject rjsonObj = null;

        String url = AWSConfig.API_URL_ROOT + "/v1/pic";
        logd(TAG, url);
        HttpPost request = new HttpPost(url);

        StringEntity se = null;
        try {
            // The Java platform always supports UTF-8, so this catch is not expected to run.
            se = new StringEntity(putImageInfoParams.toString(), "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        request.setEntity(se);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type",  "application/json");
        DefaultHttpClient httpClient = new DefaultHttpClient();
        UsernamePasswordCredentials passwordCredentials = new UsernamePasswordCredentials(AWSConfig.BASIC_AUTH_USER, Base64Cryption.xor_decode_Base64(AWSConfig.ENC_BASIC_AUTH_PASS));
        AuthScope authScope = new AuthScope(request.getURI().getHost(), request.getURI().getPort());
        httpClient.getCredentialsProvider().setCredentials(authScope, passwordCredentials);

        setUserAgent(httpClient);

        String response = null;
        try {
            HttpResponse httpResp = httpClient.execute(request);
            int statusCode = httpResp.getStatusLine().getStatusCode();
            logd(TAG, "--------------------------------statusCode = " + statusCode);

            HttpEntity httpEntity = httpResp.getEntity();
            response = EntityUtils.toString(httpEntity);
            logd(TAG, response);
            httpEntity.consumeContent();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        if(response == null) {
            Log.e(TAG, "response is null");
            rjsonObj = null;
        }
        else {
            try {
                rjsonObj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            try {
                // getString throws when "status" is missing, and that also returns null, so a
                // reply without a status counts as a failure.
                String status = rjsonObj.getString("status");
                if ("error".equals(status)) {
                    Log.e(TAG, "putImageInfo: status error");
                    rjsonObj = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return rjsonObj;
    }

	/**
	 * Turns the content Uri into a file path through MediaStore's DATA column, then uploads that
	 * file. It returns false when the Uri yields no row or when the upload throws.
	 */
	public boolean putImageSync(Context context, Uri imageUri, String filename) {
        boolean result;

        this.s3Client = new AmazonS3Client(
                new BasicAWSCredentials(
                        Base64Cryption.xor_decode_Base64(AWSConfig.ENC_S3_ACCESS_KEY_ID),
                        Base64Cryption.xor_decode_Base64(AWSConfig.ENC_S3_SECRET_KEY)
                )
        );
        this.s3Client.setEndpoint(AWSConfig.S3_ENDPOINT);
        // Path-style access puts the bucket in the URL path (endpoint/bucket/key) instead of the
        // host name, which a custom endpoint given as an IP and port needs.
        this.s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            // The cursor is closed even when it exists but has no first row.
            if (cursor != null) cursor.close();
            return false;
        }

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();

        try {
            // The object key adds ".jpg" to the server's filename, so "abc" is stored as
            // "abc.jpg"; PutImageAsyncTask sends the same suffixed name in the metadata.
            PutObjectRequest por = new PutObjectRequest(
                    AWSConfig.S3_PICTURE_BUCKET,
                    filename + ".jpg",
                    new java.io.File(filePath) );
            // Public-read lets the url returned by /v1/pic be fetched without credentials.
            por.setCannedAcl(CannedAccessControlList.PublicRead);

            logd(TAG, "putObject");
            s3Client.putObject(por);
            result = true;
        }catch(Exception exception) {
            exception.printStackTrace();
            result = false;
        }
        return result;
    }
	/////////////////////////////////////////////////////////////////////////////////////////////////end put Image(S3 sync)

	// set user-agent

	private void setUserAgent(HttpClient httpClient) {
        StringBuilder uaBuilder = new StringBuilder();

        String APP_VERSION = "OtakuCamera/" + API_VERSION;

        String osVer = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String locale = Locale.getDefault().toString();
        uaBuilder.append(APP_VERSION).append(" (")
        .append(model).append("; ")
        .append(osVer).append(" Android; ")
        .append(locale).append(")");
        logd(TAG, uaBuilder.toString());
        httpClient.getParams().setParameter(HttpProtocolParams.USER_AGENT, uaBuilder.toString());
    }

}
