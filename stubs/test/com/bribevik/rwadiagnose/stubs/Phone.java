/*
 * Stand-in for the phone: the start of the app here. A Robolectric runner of its own (not a test,
 * surefire does not pick it): it starts the notifications server stand-in with a version file, grants
 * the permissions, starts MainActivity, gives the phone a GPS fix carrying this machine's clock, lets
 * boot-up forward, puts the controller stand-in in range, searches for it on the diagnose screen and
 * writes a PNG of that screen under target/ (printing its path).
 *   mvn -B test-compile exec:exec@phone     (README: "Start")
 */
package com.bribevik.rwadiagnose.stubs;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static final File PICTURE = new File("target/phone/main-screen.png");

    public static void main(String[] args) throws Exception {
        String versionFile = args.length > 0 ? args[0] : "stubs/phone/appversion.json";
        NotificationsServer server = NotificationsServer.fromFile(Paths.get(versionFile), 0);
        System.setProperty("rwadiagnose.notifications.url", server.getBaseUrl());
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        server.close();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // No network: the date comes from GPS.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new SimulatedController(s -> {
            s.serialNumber = 100234;
            s.deviceType = "RWA-C";
            s.firmware(1, 3, 5);
        }).inRange();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        View search = waitFor(activity, R.id.btDeviceSearchBtnLayout);
        search.performClick();
        SimulatedController.answerDiscovery();

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        PICTURE.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(PICTURE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + PICTURE.getAbsolutePath());
    }

    /** Runs the main looper until boot-up forwarded to the screen holding the view. */
    private static View waitFor(MainActivity activity, int viewId) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (activity.findViewById(viewId) == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("boot-up did not forward");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.findViewById(viewId);
    }
}
