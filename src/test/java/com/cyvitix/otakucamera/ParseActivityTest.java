/*
 * Tests push notifications that the user opens. A payload under the com.parse.Data extra passes
 * through ParseActivity, the splash and home, and the activity home starts last must be the one
 * the payload asks for.
 */
package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
public class ParseActivityTest {

    /** Opens the notification: ParseActivity, then the splash (already started once), then home. */
    private static Intent open(String payload) {
        // Each hop is built from the Intent the previous activity started; none is launched
        // automatically.
        ParseActivity parse = Robolectric.buildActivity(ParseActivity.class,
                new Intent().putExtra("com.parse.Data", payload)).setup().get();
        Intent splash = shadowOf(parse).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Set after ParseActivity has run and before the splash is built; with isStarted true, the
        // splash is expected to pass straight on to home.
        ReflectionHelpers.setStaticField(SplashActivity.class, "isStarted", true);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent home = shadowOf(s).getNextStartedActivity();
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        return shadowOf(h).getNextStartedActivity();
    }

    @Test
    public void aViewPushOpensTheShop() {
        // An oc-view payload with target shop must lead to the store list.
        Intent next = open("{\"pn-id\":\"n1\",\"oc-view\":{\"target\":\"shop\"}}");
        assertEquals(FrameStoreListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aUriPushOpensItsUriOrElseItsFallback() {
        // Only the fallback Uri gets a resolving activity, and the otakucamera-app Uri has none,
        // so home is expected to open the fallback.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        Uri fallback = Uri.parse("http://127.0.0.1:18080/news");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, fallback), browser);

        Intent next = open("{\"pn-id\":\"n2\",\"oc-uri\":{\"uri\":\"otakucamera-app://shop\",\"fallback-uri\":\""
                + fallback + "\"}}");
        // The final intent is a plain VIEW of the fallback Uri.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(fallback, next.getData());
    }
}
