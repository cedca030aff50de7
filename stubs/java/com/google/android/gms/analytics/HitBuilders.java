// Stand-in for the Google Analytics SDK class com.google.android.gms.analytics.HitBuilders: builds
// the parameter map of a hit, to hand to Tracker.send.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /** A screen view hit: "&t" = "screenview", reported on the tracker's current screen name. */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }

    /** An event hit: "&t" = "event", with its category ("&ec") and action ("&ea"). */
    public static class EventBuilder {

        private final Map<String, String> params = new LinkedHashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        /** A new map each call, so later changes to the builder do not alter it. */
        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }

        private EventBuilder set(String key, String value) {
            if (value == null) params.remove(key);
            else params.put(key, value);
            return this;
        }
    }
}
