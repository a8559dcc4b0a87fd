package com.bribevik.rwadiagnose.providers.time;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;

// Robolectric's SystemClock (elapsed time) moves only when advanced; the wall clock is the real one.
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesTimeProviderTest {
    private static final long REAL_TIME = 1_600_000_000_000L;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void storedStampGivesRealTimePlusWallClockTimePassed() throws InterruptedException {
        long before = System.currentTimeMillis();
        SharedPreferencesTimeProvider.setTimestamp(activity, REAL_TIME);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // within the two minutes allowed
        Thread.sleep(20);
        Date date = SharedPreferencesTimeProvider.getTime(activity);
        long passed = System.currentTimeMillis() - before;

        assertNotNull(date);
        assertTrue(date.getTime() >= REAL_TIME + 20 && date.getTime() <= REAL_TIME + passed);
    }

    @Test
    public void noStampGivesNull() {
        assertNull(SharedPreferencesTimeProvider.getTime(activity));
    }

    @Test
    public void clocksDisagreeingByMoreThanTwoMinutesGiveNull() throws InterruptedException {
        SharedPreferencesTimeProvider.setTimestamp(activity, REAL_TIME);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        Thread.sleep(20);

        assertNull(SharedPreferencesTimeProvider.getTime(activity));
    }
}
