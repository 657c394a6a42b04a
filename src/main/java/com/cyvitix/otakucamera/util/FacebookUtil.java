/*
 * Tells whether a Facebook SDK session is logged in; a null session counts as logged out.
 */
package com.cyvitix.otakucamera.util;

import com.facebook.Session;

public class FacebookUtil {

    /**
     * Logged in while the session is open.
     */
    public static boolean isFacebookLogin(Session session) {
        return session != null && session.isOpened();
    }
}
