/*
 * Acts as a pass-through screen for push-notification launches. It reads the com.parse.Data JSON
 * extra, records tracking events, and copies a view or URI target into the extras. It then always
 * starts SplashActivity with those extras and finishes itself, even when the data is missing or
 * cannot be parsed.
 */
package com.cyvitix.otakucamera;

import android.content.Intent;
import android.os.Bundle;

import com.cyvitix.otakucamera.base.AnalyticsActivity;
import com.cyvitix.otakucamera.jackson.PushData;
import com.cyvitix.otakucamera.utils.JsonHelper;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.Tracking;

import java.io.IOException;

public class ParseActivity extends AnalyticsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent caller = getIntent();
        final Intent i = new Intent(this, SplashActivity.class);

        Bundle args = caller.getExtras();
        // An empty Bundle stands in for missing extras so the putString calls below always have a
        // target.
        if(args == null)
            args = new Bundle();

        final String data = args.getString("com.parse.Data", null);

        if(data != null)
        {
            try
            {
                Logger.debug("data:" + data);
                PushData pd = JsonHelper.getMapper().readValue(data, PushData.class);
                Tracking.notification("push_start", pd.id);

                Logger.debug("notification id: " + pd.id);

                // A view target takes precedence, and a URI is forwarded only when there is no
                // view and isValid returns true.
                if(pd.view != null)
                {
                    Tracking.notification("push_open_shop", pd.id);

                    args.putString("com.cyvitix.otakucamera.parse.View", pd.view.toString());
                }
                else if((pd.uri != null) && pd.uri.isValid())
                {
                    Tracking.notification("push_open_url", pd.id);

                    args.putString("com.cyvitix.otakucamera.parse.Uri", pd.uri.toString());
                }
            }
            catch(IOException e)
            {
                // On a parse failure the original extras are forwarded unchanged.
                Logger.error("Failed to parse push data", e);
            }
        }

        i.putExtras(args);
        startActivity(i);

        finish();
    }
}
