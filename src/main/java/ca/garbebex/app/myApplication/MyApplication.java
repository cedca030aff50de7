/*
 * onCreate stores the instance and copies the font size and the Google SDK flag from the session
 * into the static fields. ActivitySplashScreen later overwrites the flag from the config. The
 * request queue, image loader and tracker are each created on first use and then reused. The radio
 * methods only send start or stop intents to ServiceAudioPlay, and isPlayingSound is a plain flag
 * that callers set.
 */
package ca.garbebex.app.myApplication;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import ca.garbebex.app.services.ServiceAudioPlay;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The single application instance: app-wide text size and Google SDK flag, the Volley queue and
 * image loader, the analytics tracker and the A1 radio state.
 */
public class MyApplication extends Application {
    public static final String ACTION_START_A1 = "ca.garbebex.app.ServiceAudioPlay.action.startforeground";
    public static final String ACTION_STOP_A1 = "ca.garbebex.app.ServiceAudioPlay.action.stopforeground";
    /**
     * It starts at the session default and is replaced in onCreate with the saved size.
     */
    public static int TEXT_SIZE = SessionManager.DEFAULT_FONT_SIZE;
    public static boolean IS_GOOGLE_SDK_ENABLED = false;
    /**
     * Assigned in onCreate, so getInstance returns null only before the application object is
     * created.
     */
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Tracker mTracker;
    private boolean isPlayingSound = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SessionManager sessionManager = new SessionManager(this);
        TEXT_SIZE = sessionManager.getFontSize();
        IS_GOOGLE_SDK_ENABLED = sessionManager.isGoogleSDKEnabled();
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Built lazily from the application context, so one queue serves every screen.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With the default sizeOf, LruCache counts entries, so at most 20 bitmaps stay
                // cached whatever their byte size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            // One tracker per process, created on first use with the id from AppConst.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(AppConst.GA_TRACKING_ID);
        }
        return mTracker;
    }

    public boolean isPlayingSound() {
        return isPlayingSound;
    }

    public void setIsPlayingSound(boolean isPlayingSound) {
        this.isPlayingSound = isPlayingSound;
    }

    public void startA1Radio(String stream) {
        Intent intent = new Intent(this, ServiceAudioPlay.class);
        intent.setAction(ACTION_START_A1);
        intent.putExtra("A1Stream", stream);
        // From Android O, starting a service from the background needs startForegroundService,
        // which obliges the service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    public void stopA1Radio() {
        Intent intent = new Intent(this, ServiceAudioPlay.class);
        // The stop is sent through startService with a stop action, so it reaches the service as a
        // command for it to handle.
        intent.setAction(ACTION_STOP_A1);
        startService(intent);
    }
}
