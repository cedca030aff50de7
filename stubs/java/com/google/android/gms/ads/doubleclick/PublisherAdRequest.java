// Stand-in for the Google Mobile Ads SDK class
// com.google.android.gms.ads.doubleclick.PublisherAdRequest: no ad server here, so a request only
// carries its custom targeting (key -> values, in the order added) to PublisherAdView.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {

    private final Map<String, List<String>> customTargeting;

    private PublisherAdRequest(Map<String, List<String>> customTargeting) {
        this.customTargeting = Collections.unmodifiableMap(customTargeting);
    }

    /** The targeting added by the builder; a key added twice keeps its last values. */
    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public static final class Builder {

        private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, List<String> values) {
            List<String> copy = values == null ? new ArrayList<String>() : new ArrayList<>(values);
            customTargeting.put(key, Collections.unmodifiableList(copy));
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new LinkedHashMap<>(customTargeting));
        }
    }
}
