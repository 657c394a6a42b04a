/*
 * Starts the StandInServer, then calls the loader's loadInBackground directly on the test thread
 * and checks that the returned time lies within one second of the device clock around the call.
 */
package com.cyvitix.otakucamera.loader;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncSntpLoaderTest {

    @Test
    public void returnsTheTimeServersTime() throws Exception {
        StandInServer.start();
        long before = System.currentTimeMillis();

        Long time = new AsyncSntpLoader(RuntimeEnvironment.getApplication()).loadInBackground();

        assertTrue(time >= before - 1000 && time <= System.currentTimeMillis() + 1000);
    }
}
