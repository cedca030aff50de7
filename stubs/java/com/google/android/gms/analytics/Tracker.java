// Stand-in for the Google Analytics SDK class com.google.android.gms.analytics.Tracker: no
// analytics server here; each hit is completed with the tracker's fields, kept in memory and logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GATracker";

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen every later hit is reported on ("&cd"); null for none. */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records one hit: the tracking id ("&tid") and current screen name ("&cd") followed by the
     * given parameters, which win over the tracker's fields when they share a key.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        if (trackingId != null) hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        if (params != null) hit.putAll(params);
        hits.add(Collections.unmodifiableMap(hit));
        Log.i(TAG, "hit " + hits.size() + ": " + hit);
    }

    public synchronized String getScreenName() {
        return screenName;
    }

    /** For tests: every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
