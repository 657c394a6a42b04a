/*
 * Reads two extras and builds a ParseAction for the caller to run. A view extra opens the frame
 * store. A URI extra holds PushUriAction JSON that is parsed up front into an intent, with an
 * optional fallback URI.
 */
package com.cyvitix.otakucamera.parse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvitix.otakucamera.FrameStoreListActivity;
import com.cyvitix.otakucamera.jackson.PushUriAction;
import com.cyvitix.otakucamera.utils.IntentHelper;
import com.cyvitix.otakucamera.utils.JsonHelper;
import com.cyvitix.otakucamera.utils.Logger;

import java.io.IOException;

/**
 * Turns the push action ParseActivity put into the extras (a view or a URI, as JSON) into the
 * action to run; null when the extras hold none.
 */
public class Parse {
    public static final String EXTRA_VIEW = "com.cyvitix.otakucamera.parse.View";
    public static final String EXTRA_URI = "com.cyvitix.otakucamera.parse.Uri";

    public static ParseAction createAction(final Context context, Bundle extras) {
        if (extras == null) {
            return null;
        }
        try {
            String view = extras.getString(EXTRA_VIEW);
            // Any non-null value opens the store, and it is checked first, so when both extras are
            // present the view wins.
            if (view != null) {
                // The shop is the one view a push opens.
                return new ParseAction() {
                    @Override
                    public void execute() {
                        context.startActivity(new Intent(context, FrameStoreListActivity.class));
                    }
                };
            }
            String uri = extras.getString(EXTRA_URI);
            if (uri != null) {
                // Parsed now, not in execute, so bad JSON is logged below and gives a null action
                // rather than failing later.
                final PushUriAction action = JsonHelper.getMapper().readValue(uri, PushUriAction.class);
                return new ParseAction() {
                    @Override
                    public void execute() {
                        Intent i = new Intent(action.action(), action.uri());
                        // The fallback is tried only when the primary intent has no handler and a
                        // fallback is given.
                        if (!IntentHelper.isCallable(i, context) && action.fallbackUri() != null) {
                            i = new Intent(action.action(), action.fallbackUri());
                        }
                        // When neither intent has a handler, nothing starts and no error is
                        // raised.
                        if (IntentHelper.isCallable(i, context)) {
                            context.startActivity(i);
                        }
                    }
                };
            }
        } catch (IOException e) {
            Logger.error("Failed to read push action", e);
        }
        return null;
    }
}
