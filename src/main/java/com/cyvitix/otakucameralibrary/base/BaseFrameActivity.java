/*
 * Base class for plain activities built on SherlockActivity. It offers home, back and frame-select
 * navigation through ActivityUtility, and it measures the default display into a Point.
 */
package com.cyvitix.otakucameralibrary.base;

import android.graphics.Point;
import android.view.Display;

import com.actionbarsherlock.app.SherlockActivity;
import com.cyvitix.otakucamera.utils.Logger;

import java.lang.reflect.Method;

public class BaseFrameActivity extends SherlockActivity {

    protected void gotoHomeActivity() {
        ActivityUtility.gotoHomeActivity(BaseFrameActivity.this);
    }

    protected void gotoBackActivity() {
        ActivityUtility.gotoBackActivity(BaseFrameActivity.this);
    }

    protected void showFrameSelectActivity() {
        ActivityUtility.showFrameSelectActivity(BaseFrameActivity.this);
    }

    // 端末のサイズを取得する
    protected void getDiplaySize(Point pt) {
        // The size is written into pt itself, so pt must not be null.
        Display display = getWindowManager().getDefaultDisplay();
        try {
            Class<Display> cls = Display.class;
            Class<?>[] parameterTypes =
                    {
                            Class.forName("android.graphics.Point")
                    };
            // Finding getSize(Point) at run time lets this class work on a Display that has no
            // such method; the lookup then throws.
            Method method = cls.getMethod("getSize", parameterTypes);
            Object[] parameters =
                    {
                            pt
                    };
            method.invoke(display, parameters);
        }
        catch (Throwable e) {
            Logger.warm(e);
            // This fallback runs for any Throwable from the reflective path, so pt always ends up
            // filled.
            pt.x = display.getWidth();
            pt.y = display.getHeight();
        }
    }
}
