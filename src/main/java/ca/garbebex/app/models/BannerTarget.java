/*
 * Pairs a targeting key with its comma-separated values split into a fixed-size list, e.g. "a,b"
 * gives [a, b].
 */
package ca.garbebex.app.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BannerTarget {
    String key = "";
    List<String> values = new ArrayList<>();

    public BannerTarget(String key, String values) {
        this.key = key;
        this.values = Arrays.asList(values.split(","));
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }
}
