/*
 * Provides one shared Jackson ObjectMapper that skips JSON properties with no matching field
 * instead of failing deserialization.
 */
package com.cyvitix.otakucamera.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonHelper {
    private static ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getMapper() {
        return mapper;
    }
}
