/*
 * Returns a new Point that Display.getSize fills with the display's width and height in pixels.
 */
package com.cyvitix.otakucamera.utils;

import android.graphics.Point;
import android.view.Display;

/**
 * Size of a display in pixels.
 */
public class DisplaySize {
    public static Point get(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
