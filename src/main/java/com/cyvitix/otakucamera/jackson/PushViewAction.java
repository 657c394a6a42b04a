/*
 * Jackson binding for a push view action naming a target; toString writes it as JSON, or an empty
 * string if serialization fails.
 */
package com.cyvitix.otakucamera.jackson;

import com.cyvitix.otakucamera.utils.JsonHelper;
import com.cyvitix.otakucamera.utils.Logger;

import java.io.IOException;

public class PushViewAction {

    public String target;

    @Override
    public String toString() {
        String ret = "";
        try {
            ret = JsonHelper.getMapper().writeValueAsString(this);
        } catch (IOException e) {
            Logger.error("Failed to deserialize json", e);
        }
        return ret;
    }

}
