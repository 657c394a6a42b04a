/*
 * Gets network time once per load through Apache Commons Net's NTP client, with the server read
 * from a string resource and a short timeout.
 */
package com.cyvitix.otakucamera.loader;

import android.content.Context;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Asks the SNTP server of the setting R.string.sntp_server ("host:port") for the time. The result
 * is the server's time in ms, or null when it does not answer.
 */
public class AsyncSntpLoader extends BaseAsyncTaskLoader<Long> {
    private static final int TIMEOUT_MS = 3000;

    public AsyncSntpLoader(Context context) {
        super(context);
    }

    @Override
    public Long loadInBackground() {
        // The setting must be "host:port": a missing or non-numeric port throws here, outside the
        // IOException catch, instead of giving null.
        String[] server = getContext().getString(R.string.sntp_server).split(":");
        NTPUDPClient client = new NTPUDPClient();
        // An unanswered request ends after 3000 ms as a socket timeout, an IOException, so the
        // result is null.
        client.setDefaultTimeout(TIMEOUT_MS);
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(server[0]), Integer.parseInt(server[1]));
            // The server's transmit timestamp converted to Java milliseconds, with no correction
            // for round-trip delay.
            return info.getMessage().getTransmitTimeStamp().getTime();
        } catch (IOException e) {
            Logger.warm(e);
            return null;
        } finally {
            // Closes the socket whether the request returned a time or failed.
            client.close();
        }
    }
}
