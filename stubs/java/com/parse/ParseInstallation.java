/*
 * Stand-in for Parse 1.x ParseInstallation (push backend, not served): accepts the installation's
 * fields; saveInBackground sends nothing.
 */
package com.parse;

public class ParseInstallation {
    private static final ParseInstallation current = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public void put(String key, Object value) {
    }

    public void saveInBackground() {
    }
}
