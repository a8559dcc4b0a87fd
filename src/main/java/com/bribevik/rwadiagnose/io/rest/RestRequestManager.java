package com.bribevik.rwadiagnose.io.rest;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the app's one Volley request queue, built on the application context so that no activity
 * is kept alive by it.
 */
public class RestRequestManager {
    private static RestRequestManager instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private RestRequestManager(Context applicationContext) {
        this.context = applicationContext;
        // What Volley.newRequestQueue builds on API 9+, set up here directly: the Volley class also
        // names the legacy Apache HTTP client (AndroidHttpClient), which SDK 35 no longer holds and
        // which a JVM (the Robolectric host) fails to load.
        this.requestQueue = new RequestQueue(
                new DiskBasedCache(new File(applicationContext.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        this.requestQueue.start();
    }

    /**
     * A process has one application context, so this gives one instance. Should the application
     * context change (a host that starts a new application in the same process), the old queue is
     * stopped and a new one is built on the new context.
     */
    public static synchronized RestRequestManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new RestRequestManager(applicationContext);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
