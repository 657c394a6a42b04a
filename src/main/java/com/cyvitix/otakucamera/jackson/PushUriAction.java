/*
 * Holds a push URI action bound by Jackson: the "uri" and "fallback-uri" strings are parsed into
 * Uri objects on set and turned back into strings on get, while the action string defaults to the
 * standard view intent action. isValid decides whether the action can be used, and toString writes
 * the object back out as JSON.
 */
package com.cyvitix.otakucamera.jackson;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyvitix.otakucamera.utils.JsonHelper;
import com.cyvitix.otakucamera.utils.Logger;

import java.io.IOException;

public class PushUriAction {

    private Uri mUri;
    private Uri mFallbackUri = null;

    private String mAction = "android.intent.action.VIEW";

    @JsonProperty("uri")
    public void setStringUri(String uri) {
        mUri = Uri.parse(uri);
    }

    public String getStringUri() {
        return mUri.toString();
    }

    @JsonIgnore
    public Uri uri() {
        return mUri;
    }

    @JsonProperty("fallback-uri")
    public void setStringFallbackUri(String fallbackUri) {
        // A null fallback clears any earlier value instead of being parsed.
        if (fallbackUri == null) {
            mFallbackUri = null;
        } else {
            mFallbackUri = Uri.parse(fallbackUri);
        }
    }

    public String getStringFallbackUri() {
        return mFallbackUri == null ? null : mFallbackUri.toString();
    }

    @JsonIgnore
    public Uri fallbackUri() {
        return mFallbackUri;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    @JsonIgnore
    public String action() {
        return mAction;
    }

    @JsonIgnore
    public boolean isValid() {
        return mUri != null && mAction != null && !mAction.isEmpty();
    }

    @Override
    public String toString() {
        String ret = "";
        // Returns an empty string if Jackson serialization throws; the error is only logged.
        try {
            ret = JsonHelper.getMapper().writeValueAsString(this);
        } catch (IOException e) {
            Logger.error("Failed to deserialize json", e);
        }
        return ret;
    }

}
