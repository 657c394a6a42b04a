package com.cyvitix.otakucamera;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Runs the stand-in server for one test. It is stopped after each test, as each Robolectric sandbox
 * has its own copy of the server class and a later sandbox must be able to bind the port.
 */
public class StandInServerRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        StandInServer.start();
    }

    @Override
    protected void after() {
        StandInServer.stop();
    }
}
