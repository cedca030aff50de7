package ca.garbebex.app.myApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class AppConst {
    /**
     * The news server is a setting: the system property "garbebex.server", by default the news
     * server stand-in on this machine.
     */
    public static final String SERVER_PROPERTY = "garbebex.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";
    public static final String GA_TRACKING_ID = "UA-garbebex-app";

    public static String getServerBase() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getConfigUrl() {
        return getServerBase() + "/api/nec/config";
    }

    /**
     * Asks the media server for the image at the given width. Only http urls are changed, e.g.
     * "http://a/b.png" and "600" give "http://a/b.png?w=600".
     */
    public static String getMediaProcUrl(String url, String width) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width;
    }

    /**
     * A new list on every call, so callers may add to it.
     */
    public static ArrayList<String> getDefaultFirebaseTopics() {
        return new ArrayList<>(Arrays.asList("all", "news"));
    }
}
