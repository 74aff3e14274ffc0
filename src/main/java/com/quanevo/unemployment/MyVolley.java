/*
 * Application subclass that exposes itself as a process-wide singleton and owns one lazily created
 * Volley request queue.
 */
package com.quanevo.unemployment;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyVolley extends Application {
    public static final String TAG = MyVolley.class.getSimpleName();

    private RequestQueue requestQueue;

    private static MyVolley instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the singleton
        instance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyVolley getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Tagging every request with TAG lets callers cancel them all at once with cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
