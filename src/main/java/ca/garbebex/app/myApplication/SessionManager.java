/*
 * Stores the app's settings and reading state in one SharedPreferences file through typed getter
 * and setter pairs, one key each. Strings, ints and booleans go straight to SharedPreferences.
 * Lists, maps and posts pass through putJson and getJson, which share the one Gson instance and
 * pair each key with a TypeToken so the generic type comes back on read. Writes use apply, so a
 * getter called right after a setter already sees the new value while the disk write finishes in
 * the background. Every instance opens the same file, so state written through one instance is
 * read through any other.
 */
package ca.garbebex.app.myApplication;

import android.content.Context;
import android.content.SharedPreferences;

import ca.garbebex.app.models.Category;
import ca.garbebex.app.models.Feeds;
import ca.garbebex.app.models.Post;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's saved state in SharedPreferences. Lists and maps are stored as JSON, and every getter
 * gives an empty value instead of null, except getCurrentPost.
 */
public class SessionManager {
    /**
     * Renaming any of these key strings leaves the value saved under the old name unread, so its
     * getter falls back to its default.
     */
    private static final String PREF_NAME = "garbebex_session";
    private static final String KEY_REGION = "my_region";
    private static final String KEY_LANG = "my_lang";
    private static final String KEY_FEEDS = "feeds";
    private static final String KEY_LEFT_MENU = "left_menu_categories";
    private static final String KEY_TOP_MENU = "top_menu_categories";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_CURRENT_POST = "current_post";
    private static final String KEY_CURRENT_POST_LIST = "current_post_list";
    private static final String KEY_BOOKMARKS = "bookmarks";
    private static final String KEY_RECENTLY_VIEWED = "recently_viewed";
    private static final String KEY_ENABLE_RECENT_VIEWED = "enable_recent_viewed";
    private static final String KEY_DISABLED_CATE_IDS = "disabled_cate_ids";
    private static final String KEY_GOOGLE_SDK = "google_sdk_enabled";
    private static final String KEY_A1_STREAM = "a1_stream";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    /**
     * What getFontSize returns while no size is saved.
     */
    public static final int DEFAULT_FONT_SIZE = 18;

    private final SharedPreferences pref;
    // A category's timeline is page content, not a setting, so it is never saved.
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Matches on the declaring class, so only Category's own timelineItems field is left
            // out of the JSON. A field of that name on another class is still written, and reading
            // stored JSON leaves this field untouched by Gson.
            return f.getDeclaringClass() == Category.class && f.getName().equals("timelineItems");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No whole type is excluded.
            return false;
        }
    }).create();

    public SessionManager(Context context) {
        // MODE_PRIVATE limits the file to this app. The platform hands back one cached
        // SharedPreferences object per file name in a process, so separate SessionManager objects
        // see each other's writes at once.
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // apply updates the in-memory values now and writes to disk in the background, so no call
        // here blocks on storage or reports a write failure.
        pref.edit().putString(key, value).apply();
    }

    private void putJson(String key, Object value) {
        // A null value is written as the text null, which getJson reads back as its empty value:
        // setFeeds(null) followed by getFeeds() gives an empty list.
        putString(key, gson.toJson(value));
    }

    /**
     * Two cases yield the caller's empty value: no entry under the key, and stored JSON that
     * parses to null. Text that doesn't fit the type is not caught here, so Gson's
     * JsonSyntaxException reaches the caller.
     */
    private <T> T getJson(String key, Type type, T empty) {
        String json = pref.getString(key, null);
        if (json == null) {
            return empty;
        }
        T value = gson.fromJson(json, type);
        return value != null ? value : empty;
    }

    public String getMyRegion() {
        return pref.getString(KEY_REGION, "");
    }

    public void setMyRegion(String region) {
        putString(KEY_REGION, region);
    }

    public String getMyLang() {
        return pref.getString(KEY_LANG, "");
    }

    public void setMyLang(String lang) {
        putString(KEY_LANG, lang);
    }

    public ArrayList<Feeds> getFeeds() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds Feeds objects
        // rather than its own generic maps. A fresh empty list is made on each call.
        return getJson(KEY_FEEDS, new TypeToken<ArrayList<Feeds>>() {}.getType(), new ArrayList<Feeds>());
    }

    public void setFeeds(ArrayList<Feeds> feeds) {
        putJson(KEY_FEEDS, feeds);
    }

    public ArrayList<Category> getLeftMenuCategoryList() {
        return getJson(KEY_LEFT_MENU, new TypeToken<ArrayList<Category>>() {}.getType(), new ArrayList<Category>());
    }

    public void setLeftMenuCategoryList(ArrayList<Category> categories) {
        putJson(KEY_LEFT_MENU, categories);
    }

    public ArrayList<Category> getTopMenuCategoryList() {
        return getJson(KEY_TOP_MENU, new TypeToken<ArrayList<Category>>() {}.getType(), new ArrayList<Category>());
    }

    public void setTopMenuCategoryList(ArrayList<Category> categories) {
        putJson(KEY_TOP_MENU, categories);
    }

    public int getFontSize() {
        return pref.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int fontSize) {
        // Any int is stored as given; no range is checked here.
        pref.edit().putInt(KEY_FONT_SIZE, fontSize).apply();
    }

    /**
     * Null until a post has been opened.
     */
    public Post getCurrentPost() {
        // Null is passed as the empty value, so both a missing entry and a stored null return
        // null.
        return getJson(KEY_CURRENT_POST, Post.class, null);
    }

    public void setCurrentPost(Post post) {
        putJson(KEY_CURRENT_POST, post);
    }

    public ArrayList<Post> getCurrentPostList() {
        return getJson(KEY_CURRENT_POST_LIST, new TypeToken<ArrayList<Post>>() {}.getType(), new ArrayList<Post>());
    }

    public void setCurrentPostList(ArrayList<Post> posts) {
        putJson(KEY_CURRENT_POST_LIST, posts);
    }

    /**
     * Keyed by post id in insertion order, the newest last.
     */
    public Map<String, Post> getMyBookmarkList() {
        // Asking Gson for a LinkedHashMap keeps the key order of the stored JSON object, which
        // setMyBookmarkList wrote in the map's own iteration order.
        return getJson(KEY_BOOKMARKS, new TypeToken<LinkedHashMap<String, Post>>() {}.getType(), new LinkedHashMap<String, Post>());
    }

    public void setMyBookmarkList(Map<String, Post> bookmarks) {
        putJson(KEY_BOOKMARKS, bookmarks);
    }

    public Map<String, Post> getMyRecentlyViewedList() {
        return getJson(KEY_RECENTLY_VIEWED, new TypeToken<LinkedHashMap<String, Post>>() {}.getType(), new LinkedHashMap<String, Post>());
    }

    public void setMyRecentlyViewedList(Map<String, Post> viewed) {
        putJson(KEY_RECENTLY_VIEWED, viewed);
    }

    public boolean enableRecentViewed() {
        // Reads true while nothing has been saved.
        return pref.getBoolean(KEY_ENABLE_RECENT_VIEWED, true);
    }

    public void setEnableRecentViewed(boolean enable) {
        pref.edit().putBoolean(KEY_ENABLE_RECENT_VIEWED, enable).apply();
    }

    public ArrayList<String> getDisabledCateIds() {
        return getJson(KEY_DISABLED_CATE_IDS, new TypeToken<ArrayList<String>>() {}.getType(), new ArrayList<String>());
    }

    public void setDisabledCateIds(ArrayList<String> ids) {
        putJson(KEY_DISABLED_CATE_IDS, ids);
    }

    public boolean isGoogleSDKEnabled() {
        // Reads false while nothing has been saved.
        return pref.getBoolean(KEY_GOOGLE_SDK, false);
    }

    public void setGoogleSDKEnabled(boolean enabled) {
        pref.edit().putBoolean(KEY_GOOGLE_SDK, enabled).apply();
    }

    public String getA1RadioStream() {
        return pref.getString(KEY_A1_STREAM, "");
    }

    public void setA1RadioStream(String stream) {
        putString(KEY_A1_STREAM, stream);
    }

    public String getFirebaseToken() {
        return pref.getString(KEY_FIREBASE_TOKEN, "");
    }

    public void setFirebaseToken(String token) {
        putString(KEY_FIREBASE_TOKEN, token);
    }
}
