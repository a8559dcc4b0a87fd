package com.bribevik.rwadiagnose.providers.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NtpTimeProviderTest {
    private static final long AHEAD_MS = 3_600_000;

    private DatagramSocket socket;

    @After
    public void tearDown() {
        System.clearProperty("rwadiagnose.ntp.host");
        if (socket != null) {
            socket.close();
        }
    }

    @Test
    public void getTimeReturnsTheTimeServedByTheNtpHost() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread responder = new Thread(this::answerOneHourAhead);
        responder.setDaemon(true);
        responder.start();
        System.setProperty("rwadiagnose.ntp.host", "127.0.0.1:" + socket.getLocalPort());

        Date date = new NtpTimeProvider().getTime();

        assertNotNull(date);
        assertEquals(System.currentTimeMillis() + AHEAD_MS, date.getTime(), 2_000);
    }

    /** A minimal SNTP server: every request is answered with this machine's time plus one hour. */
    private void answerOneHourAhead() {
        try {
            while (true) {
                NtpV3Packet request = new NtpV3Impl();
                DatagramPacket in = request.getDatagramPacket();
                socket.receive(in);
                NtpV3Impl reply = new NtpV3Impl();
                TimeStamp served = TimeStamp.getNtpTime(System.currentTimeMillis() + AHEAD_MS);
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(NtpV3Packet.VERSION_3);
                reply.setStratum(1);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(served);
                reply.setTransmitTime(served);
                DatagramPacket out = reply.getDatagramPacket();
                out.setSocketAddress(in.getSocketAddress());
                socket.send(out);
            }
        } catch (IOException closed) {
            // the test is over
        }
    }
}
