/*
 * Small working replacement for OpenCV's Android loader (not in the org.openpnp build): loads the
 * native library that org.openpnp ships for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {
    /**
     * Any Throwable from the org.openpnp loader gives false here, where OpenCV's own initDebug
     * loads its library with System.loadLibrary.
     */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
