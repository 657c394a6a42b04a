/*
 * Stand-in for Parse 1.x ParseInstallation (push backend, not served): the installation's fields
 * are kept in memory; saveInBackground sends nothing.
 */
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
    private static final ParseInstallation current = new ParseInstallation();

    private final Map<String, Object> fields = new HashMap<String, Object>();

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground() {
    }
}
