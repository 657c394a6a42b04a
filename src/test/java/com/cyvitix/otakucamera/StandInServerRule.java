package com.cyvitix.otakucamera;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Runs the stand-in server for one test, so that each test starts from the server's own data.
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
