/*
 * One-method callback that Parse.createAction returns and the caller runs.
 */
package com.cyvitix.otakucamera.parse;

/**
 * What an opened push notification asks the app to do.
 */
public interface ParseAction {
    void execute();
}
