/*
 * On start one GET for the config goes onto the shared Volley queue with caching off. A success
 * saves feeds, radio stream and Google SDK flag through the session before routing, while a
 * failure only logs and shows a toast. Both paths end in openNextScreen, which picks the next
 * activity from the saved region and language and finishes the splash, so back does not return to
 * it.
 */
package ca.garbebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import ca.garbebex.app.models.Feeds;
import ca.garbebex.app.myApplication.ActivityGeneric;
import ca.garbebex.app.myApplication.AppConst;
import ca.garbebex.app.myApplication.MyApplication;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Loads the app config from the news server, saves it, then opens the region and
 * language picker while either is unset, else home. Without the server it goes on with what was
 * saved before.
 */
public class ActivitySplashScreen extends ActivityGeneric {
    private static final String TAG = ActivitySplashScreen.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Both the listener and the error listener end in openNextScreen, so the app moves on
        // whether or not the server answers; Volley calls them on the main thread.
        JsonObjectRequest configRequest = new JsonObjectRequest(Request.Method.GET, AppConst.getConfigUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                saveConfig(response);
                openNextScreen();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "config request failed: " + error);
                Toast.makeText(getApplicationContext(), "Network issue found!", Toast.LENGTH_LONG).show();
                openNextScreen();
            }
        });
        // With caching off the request goes straight to the network, so every launch asks the
        // server again instead of reusing a stored config response.
        configRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(configRequest);
    }

    /**
     * Each key is handled only when present, so a partial config leaves the other saved values as
     * they were. For example, a response with only "a1_stream" updates the stream and keeps the
     * saved feeds and SDK flag. A JSONException stops at the failing step, and a bad feed means no
     * feed list is saved at all.
     */
    private void saveConfig(JSONObject response) {
        try {
            if (response.has("feeds")) {
                JSONArray feedsArray = response.getJSONArray("feeds");
                ArrayList<Feeds> feeds = new ArrayList<>();
                for (int i = 0; i < feedsArray.length(); i++) {
                    JSONObject feedObject = feedsArray.getJSONObject(i);
                    Feeds feed = new Feeds();
                    // optString gives "" for a missing field, so a feed with absent fields is
                    // still added, with empty strings.
                    feed.setName(feedObject.optString("name"));
                    feed.setCity(feedObject.optString("city"));
                    feed.setLang(feedObject.optString("lang"));
                    feed.setEndpoint(feedObject.optString("endpoint"));
                    feed.setIcon(feedObject.optString("icon"));
                    // A feed without a source_mapping object gets an empty map rather than none.
                    HashMap<String, String> sourceMapping = new HashMap<>();
                    JSONObject mapping = feedObject.optJSONObject("source_mapping");
                    if (mapping != null) {
                        Iterator<String> keys = mapping.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            sourceMapping.put(key, mapping.getString(key));
                        }
                    }
                    feed.setSource_mapping(sourceMapping);
                    feeds.add(feed);
                }
                sessionManager.setFeeds(feeds);
            }
            if (response.has("a1_stream")) {
                sessionManager.setA1RadioStream(response.getString("a1_stream"));
            }
            if (response.has("google_sdk_enabled")) {
                sessionManager.setGoogleSDKEnabled(response.getBoolean("google_sdk_enabled"));
                // The static flag is read back from the session so the running app follows the new
                // value at once, since MyApplication.onCreate reads it only at process start.
                MyApplication.IS_GOOGLE_SDK_ENABLED = sessionManager.isGoogleSDKEnabled();
            }
        } catch (JSONException e) {
            Log.e(TAG, "config parse failed: " + e.getMessage());
        }
    }

    /**
     * The picker opens when either saved value is empty: region set but language "" still opens
     * ActivityRegionLang. finish() takes the splash off the back stack.
     */
    private void openNextScreen() {
        Intent intent;
        if (sessionManager.getMyRegion().isEmpty() || sessionManager.getMyLang().isEmpty()) {
            intent = new Intent(this, ActivityRegionLang.class);
        } else {
            intent = new Intent(this, ActivityHome.class);
        }
        startActivity(intent);
        finish();
    }
}
