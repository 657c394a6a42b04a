/*
 * Base class for fragment activities built on SherlockFragmentActivity. Its navigation methods
 * pass this activity to the ActivityUtility helpers, and getDiplaySize writes the default
 * display's size into a caller-supplied Point.
 */
package com.cyvitix.otakucameralibrary.base;

import android.graphics.Point;
import android.view.Display;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cyvitix.otakucamera.utils.Logger;

import java.lang.reflect.Method;

public class BaseFragmentActivity extends SherlockFragmentActivity {

    protected void gotoHomeActivity() {
        ActivityUtility.gotoHomeActivity(BaseFragmentActivity.this);
    }

    protected void gotoBackActivity() {
        ActivityUtility.gotoBackActivity(BaseFragmentActivity.this);
    }

    protected void gotoTrimmingActivity() {
        ActivityUtility.gotoTrimmingActivity(BaseFragmentActivity.this);
    }

    protected void showFrameSelectActivity() {
        ActivityUtility.showFrameSelectActivity(BaseFragmentActivity.this);
    }

    protected void showFrameStoreListActivity() {
        ActivityUtility.showFrameStoreListActivity(BaseFragmentActivity.this);
    }

    // 端末のサイズを取得する
    protected void getDiplaySize(Point pt) {
        // The result goes into pt's x and y fields, so the caller must pass a non-null Point.
        Display display = getWindowManager().getDefaultDisplay();
        try {
            Class<Display> cls = Display.class;
            Class<?>[] parameterTypes =
                    {
                            Class.forName("android.graphics.Point")
                    };
            // getSize(Point) is looked up by reflection so that it is resolved only at run time.
            // When Display has no such method, getMethod throws and the catch below is used
            // instead.
            Method method = cls.getMethod("getSize", parameterTypes);
            Object[] parameters =
                    {
                            pt
                    };
            method.invoke(display, parameters);
        }
        catch (Throwable e) {
            Logger.warm(e);
            // Any failure of the lookup or the invoke ends here, and pt is filled from getWidth
            // and getHeight instead.
            pt.x = display.getWidth();
            pt.y = display.getHeight();
        }
    }
}
