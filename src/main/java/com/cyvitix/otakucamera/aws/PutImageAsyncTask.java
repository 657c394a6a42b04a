/*
 * Runs the whole upload off the UI thread. It saves the bitmap through ImageUtils, asks the server
 * for an id and filename, uploads the file to S3, and posts metadata with the id, filename and
 * frame type. It then deletes the local copy and returns the server's url. A spinner that cannot
 * be cancelled is shown in onPreExecute and dismissed in onPostExecute or onCancelled, which
 * report to the callback. Any failing step returns null, which becomes onFailedPostImage("error").
 */
package com.cyvitix.otakucamera.aws;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import asia.abeja.image.ImageUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutImageAsyncTask extends AsyncTask<JSONObject, Void, String> {

    private static boolean ENABLE_LOG = false;
    private static final String TAG = "PutImageAsyncTask";

    /**
     * Context and image are nulled once the task finishes, so the finished task no longer holds
     * them.
     */
    Context context;
    Bitmap image;
    String frameName;
    ProgressDialog dialog;
    PutImageAsyncCallback callback;

    private static void logd(String TAG, String msg) {
        if(ENABLE_LOG) {
            Log.d(TAG, "debug:" + msg);
        }
    }

    public PutImageAsyncTask(Context context, Bitmap image, String frameName, PutImageAsyncCallback callback) {
        super();
        this.context = context;
        this.image = image;
        this.frameName = frameName;
        this.callback = callback;

        this.dialog = new ProgressDialog(context);
        this.dialog.setMessage("Uploading...");
        this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable, so the user cannot dismiss the dialog while the upload runs.
        this.dialog.setCancelable(false);
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        // Only params[0] is used; calling execute with no argument throws here before any work is
        // done.
        logd(TAG, "PutImageAsyncTask:doInBackground " + params[0].toString() );

        Uri imageUri = null;
        try {
            // The bitmap is saved first because putImageSync needs a content Uri that resolves to
            // a file path.
            imageUri = ImageUtils.savePhoto(context, image);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }

        OtakuCameraAPIClient apiClient = new OtakuCameraAPIClient();
        JSONObject result = apiClient.getIdAndFilename();
        if(result == null) {
            return null;
        }
        else {
            logd(TAG, result.toString());
            String s;
            try {
                s = result.getString("status");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                return null;
            }

            // Only the exact value "success" continues; a missing status has already returned null
            // in the catch above.
            if (!(s.equals("success"))) {
                Log.e(TAG, "!status.equals(success)");
                return null;
            }

            String imageId;
            String filename;
            try {
                imageId = result.getString("");
                filename = result.getString("filename");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            logd(TAG, "filename:" + filename);

            Boolean res;
            // When this or a later step fails, the saved photo stays on the device, because
            // removeImage runs only after every step succeeds.
            res = apiClient.putImageSync(context, imageUri, filename);

            if (!res) {
                Log.e(TAG, "!status.equals(success)");
                return null;
            }

            // The caller's JSONObject is changed in place. The ".jpg" suffix matches the S3 key,
            // so "abc" is sent as "abc.jpg".
            JSONObject putImageInfoParams = params[0];
            try {
                putImageInfoParams.put("", imageId);
                putImageInfoParams.put("filename", filename + ".jpg");
                putImageInfoParams.put("frame_type", this.frameName);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            JSONObject putImageInfoResult = apiClient.putImageInfo(putImageInfoParams);
            if (putImageInfoResult == null) {
                Log.e(TAG, "putImageInfoResult == null");
                return null;
            }

            String status;
            try {
                logd(TAG, "putImageInfoResult:" + putImageInfoResult.toString());
                status = (String) putImageInfoResult.get("status");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // putImageInfo already maps "error" to null, so this check is a second guard on the
            // same field.
            if ("error".equals(status)) {
                Log.e(TAG, "put image status is error");
                return null;
            }

            logd(TAG, "putImageInfoResult: removeImage");
            // The removal result is only logged; failing to delete the local copy does not fail
            // the upload.
            Boolean ret = ImageUtils.removeImage(context, imageUri);
            if(ret) {
                logd(TAG, "image removed");
            }

            String imageURL;
            try {
                // If "url" is missing, the method returns null and the callback reports failure,
                // even though the image and its metadata were already stored.
                imageURL = (String) putImageInfoResult.get("url");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return imageURL;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dialog.dismiss();
        context = null;
        image = null;
        callback.onFailedPostImage("error");
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        dialog.dismiss();
        context = null;
        image = null;
        // A null url means some step in doInBackground failed.
        if(url == null) {
            callback.onFailedPostImage("error");
        }
        else {
            callback.onSuccessPostImage(url);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

}
