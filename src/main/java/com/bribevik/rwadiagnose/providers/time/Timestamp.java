/*
 * Holds three millisecond readings: time since boot from SystemClock.elapsedRealtime, the wall
 * clock from System.currentTimeMillis, and a real time supplied by the caller. now() captures the
 * first two, and now(long) also attaches the real time.
 */
package com.bribevik.rwadiagnose.providers.time;

import android.os.SystemClock;

public class Timestamp {

    private long elapsedTime;
    private long systemTime;
    private long realTime;

    /**
     * realTime stays 0 here, which the provider's validity check rejects.
     */
    public Timestamp(final long elapsedTime, final long systemTime) {
        this.elapsedTime = elapsedTime;
        this.systemTime = systemTime;
    }

    public Timestamp(final long elapsedTime, final long systemTime, final long realTime) {
        this(elapsedTime, systemTime);
        this.realTime = realTime;
    }

    public static Timestamp invalidStamp() {
        // All three values are -1, so every positivity check fails on this stamp.
        return new Timestamp(-1, -1, -1);
    }

    public static Timestamp now() {
        final long elapsedTime = SystemClock.elapsedRealtime();
        final long systemTime = System.currentTimeMillis();

        return new Timestamp(elapsedTime, systemTime);
    }

    public static Timestamp now(final long realTime) {
        final Timestamp stamp = now();
        stamp.setRealTime(realTime);
        return stamp;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public long getRealTime() {
        return realTime;
    }

    public void setRealTime(final long realTime) {this.realTime = realTime;}
}
