/*
 * Gets the current time from an NTP server through the TrueTime library, retrying on I/O errors.
 * The work can run as an AsyncTask via doInBackground or be called directly through getTime, which
 * blocks the calling thread; both use the same retry loop.
 */
package com.bribevik.rwadiagnose.providers.time;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;
import java.util.Date;

public class NtpTimeProvider extends AsyncTask<Void, Void, Date>{
    private final static String TAG = "NtpTimeProvider";

    public NtpTimeProvider(){

    }

    @Override
    protected Date doInBackground(Void... params) {
        return requestTime();
    }

    public static boolean isPossible(final Activity activity){
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return ( activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    private Date requestTime() {
        Date date = null;
        // Up to nine tries, i from 1 to 9, each with a 3000 ms connection timeout; the first
        // successful initialize ends the loop.
        for (int i = 1; i < 10; i++) {
            Log.v(TAG, "Requesting time. Request try: " + i);
            try {
                //For Socket Timeout Exception, set less time out
                TrueTime.build()
                        .withNtpHost(System.getProperty("rwadiagnose.ntp.host", "time.google.com"))
                        .withConnectionTimeout(3_000)
                        .initialize();
                date = TrueTime.now();
                Log.d(TAG, "Time received: " + date);
                break;
            } catch (IOException e) {
                // Only IOException is caught; after nine failures the method returns null.
                Log.d(TAG, "Time request failed: " + e);
            }
        }

        return date;
    }

    public Date getTime(){
        return requestTime();
    }
}
