/*
 * Jackson binding for a push payload: an id plus optional view and URI actions, each null when
 * absent.
 */
package com.cyvitix.otakucamera.jackson;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Push payload wrapper for JSON parsing
 */

public class PushData {

    @JsonProperty("pn-id")
    public String id = null;

    @JsonProperty("oc-view")
    public PushViewAction view = null;

    @JsonProperty("oc-uri")
    public PushUriAction uri = null;
}
