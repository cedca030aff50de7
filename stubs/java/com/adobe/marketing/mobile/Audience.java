// Stand-in for the Adobe Experience Platform Mobile SDK class com.adobe.marketing.mobile.Audience:
// no Audience Manager server here; each signal is kept and logged, and the visitor profile it
// answers with is built from the key/values signalled so far.
package com.adobe.marketing.mobile;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Audience {

    private static final String TAG = "AdobeAudience";

    private static final List<Map<String, String>> signals = new ArrayList<>();
    private static final Map<String, String> visitorProfile = new LinkedHashMap<>();

    private Audience() {
    }

    /**
     * Records the signal, merges it into the visitor profile (a later value replaces an earlier
     * one for the same key) and, if callback is non-null, calls it with a copy of that profile.
     */
    public static void signalWithData(Map<String, String> data, AdobeCallback<Map<String, String>> callback) {
        Map<String, String> signal = data == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data);
        Map<String, String> profile;
        synchronized (Audience.class) {
            signals.add(Collections.unmodifiableMap(signal));
            visitorProfile.putAll(signal);
            profile = new LinkedHashMap<>(visitorProfile);
        }
        Log.i(TAG, "signal " + signal);
        if (callback != null) callback.call(profile);
    }

    /** For tests: every signal sent so far, oldest first. */
    public static synchronized List<Map<String, String>> getSignals() {
        return Collections.unmodifiableList(new ArrayList<>(signals));
    }

    /** For tests: the key/values accumulated from all signals. */
    public static synchronized Map<String, String> getVisitorProfile() {
        return new LinkedHashMap<>(visitorProfile);
    }

    /** For tests: forgets every signal. */
    public static synchronized void reset() {
        signals.clear();
        visitorProfile.clear();
    }
}
