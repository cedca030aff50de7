// Stand-in for the Adobe Experience Platform Mobile SDK class com.adobe.marketing.mobile.MobileCore:
// no Adobe server here; the lifecycle calls are kept as process state (running or paused, number
// of starts) and logged.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MobileCore {

    private static final String TAG = "AdobeMobileCore";

    private static Application application;
    private static boolean running;
    private static int startCount;
    private static Map<String, String> lastContextData = Collections.emptyMap();

    private MobileCore() {
    }

    public static synchronized void setApplication(Application app) {
        application = app;
    }

    /**
     * Starts (or resumes) a lifecycle session. A start while already running is ignored, as the
     * SDK does, so only a start after a pause (or the first one) counts.
     */
    public static synchronized void lifecycleStart(Map<String, String> additionalContextData) {
        if (running) {
            Log.i(TAG, "lifecycleStart ignored: already running");
            return;
        }
        running = true;
        startCount++;
        lastContextData = additionalContextData == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(additionalContextData));
        Log.i(TAG, "lifecycleStart #" + startCount + " " + lastContextData);
    }

    public static synchronized void lifecyclePause() {
        if (!running) {
            Log.i(TAG, "lifecyclePause ignored: not running");
            return;
        }
        running = false;
        Log.i(TAG, "lifecyclePause after start #" + startCount);
    }

    public static synchronized Application getApplication() {
        return application;
    }

    /** For tests: true between a lifecycleStart and the next lifecyclePause. */
    public static synchronized boolean isRunning() {
        return running;
    }

    /** For tests: number of lifecycleStart calls that started a session. */
    public static synchronized int getStartCount() {
        return startCount;
    }

    /** For tests: the context data of the last counted start (empty when it was null). */
    public static synchronized Map<String, String> getLastContextData() {
        return lastContextData;
    }

    /** For tests: back to the state before any call. */
    public static synchronized void reset() {
        application = null;
        running = false;
        startCount = 0;
        lastContextData = Collections.emptyMap();
    }
}
