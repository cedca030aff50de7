// Stand-in for the Google Analytics SDK class com.google.android.gms.analytics.GoogleAnalytics:
// no analytics server here; it only hands out Trackers that keep and log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** One instance per process, whatever the context. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** Each call gives a new Tracker sending to the given property. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
