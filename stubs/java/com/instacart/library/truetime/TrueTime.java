/*
 * Stand-in for TrueTime (com.instacart:truetime-android), which no registry here serves. It keeps only
 * the calls NtpTimeProvider makes and does real SNTP through commons-net's NTPUDPClient: initialize()
 * asks the host for its time and keeps the offset to this device's clock, now() applies that offset.
 * The host may be given as "host:port" (port 123 otherwise), so a local responder can serve the time.
 */
package com.instacart.library.truetime;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile Long offsetMillis;

    private String ntpHost = "pool.ntp.org";
    private int connectionTimeoutMillis = 30_000;

    public static TrueTime build() {
        return INSTANCE;
    }

    public TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public TrueTime withConnectionTimeout(int timeoutInMillis) {
        this.connectionTimeoutMillis = timeoutInMillis;
        return this;
    }

    public void initialize() throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(connectionTimeoutMillis);
        try {
            client.open();
            int colon = ntpHost.lastIndexOf(':');
            boolean hasPort = colon > 0 && ntpHost.indexOf(':') == colon;
            String host = hasPort ? ntpHost.substring(0, colon) : ntpHost;
            int port = hasPort ? Integer.parseInt(ntpHost.substring(colon + 1)) : NTPUDPClient.DEFAULT_PORT;
            TimeInfo info = client.getTime(InetAddress.getByName(host), port);
            info.computeDetails();
            if (info.getOffset() == null) {
                throw new IOException("No time offset from " + ntpHost);
            }
            offsetMillis = info.getOffset();
        } finally {
            client.close();
        }
    }

    public static Date now() {
        if (offsetMillis == null) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date(System.currentTimeMillis() + offsetMillis);
    }
}
