package com.bribevik.rwadiagnose.providers.time;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GpsTimeProviderTest {

    @Test
    public void withoutLocationPermissionGetTimeReturnsAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsTimeProvider provider = GpsTimeProvider.getGpsTimeProvider(app, MultiSourceTimerProvider.GPS_REQUEST_TIMEOUT_MS);

        // Robolectric's SystemClock stands still, so a wait nobody releases never ends: wait elsewhere.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Date> date = executor.submit(() -> provider.getTime(MultiSourceTimerProvider.GPS_REQUEST_TIMEOUT_MS));
        assertNull(date.get(5, TimeUnit.SECONDS));
        executor.shutdown();
        provider.getTime(0);
    }
}
