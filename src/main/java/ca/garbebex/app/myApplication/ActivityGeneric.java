/*
 * Every subclass gets a SessionManager in onCreate, so subclasses must call super.onCreate before
 * using sessionManager. The bookmark and recently-viewed methods read a saved map, change it and
 * write it back whole. The two tracking methods build a key map and send it through one Audience
 * signal, and the intent helpers hand their work to other apps.
 */
package ca.garbebex.app.myApplication;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ca.garbebex.app.ActivitySplashScreen;
import ca.garbebex.app.models.Post;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Audience;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: the session, restarting, bookmarks and recently viewed, sharing,
 * dialing, mailing and the Adobe Audience Manager signals.
 */
public class ActivityGeneric extends AppCompatActivity {
    private static final String TAG = "ActivityGeneric";
    /**
     * It is built from the application context in onCreate, so it is null before super.onCreate
     * runs and holds no reference to the activity.
     */
    protected SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getApplicationContext());
    }

    /**
     * Starts the launcher in a new, cleared task, so the whole app loads again.
     */
    public void restartApp() {
        Intent intent = new Intent(getApplicationContext(), ActivitySplashScreen.class);
        // CLEAR_TASK only works together with NEW_TASK; the pair drops every activity of the
        // current task before the launcher starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void setWindowStatusBarColor(String color) {
        // setStatusBarColor exists from Lollipop on, so older devices keep their bar. parseColor
        // throws IllegalArgumentException for a string it can't read, such as "#12345".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Adds the post when it is not bookmarked yet, else removes it, and returns the saved map.
     */
    public Map<String, Post> updateBookmarkList(Post post) {
        Map<String, Post> bookmarks = sessionManager.getMyBookmarkList();
        // The map is keyed by post id, so two calls with the same post first add it and then
        // remove it. The returned map shows the new state.
        if (bookmarks.containsKey(post.getId())) {
            bookmarks.remove(post.getId());
        } else {
            bookmarks.put(post.getId(), post);
        }
        sessionManager.setMyBookmarkList(bookmarks);
        return bookmarks;
    }

    /**
     * Records the post as the newest viewed one, while the recently-viewed switch is on.
     */
    public void updateViewedList(Post post) {
        if (post == null || post.getId().isEmpty() || !sessionManager.enableRecentViewed()) {
            return;
        }
        Map<String, Post> viewed = sessionManager.getMyRecentlyViewedList();
        // Removing first makes the put a fresh insertion, so in an insertion-ordered map a post
        // seen again moves to the newest place instead of keeping its old one.
        viewed.remove(post.getId());
        viewed.put(post.getId(), post);
        sessionManager.setMyRecentlyViewedList(viewed);
    }

    public void share(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        startActivity(Intent.createChooser(intent, title));
    }

    public void phoneCall(String phoneNumber) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed. startActivity
        // throws ActivityNotFoundException when no app can handle it.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public void sendEmail(String email) {
        // SENDTO with a mailto: uri limits the choice to mail apps.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public ArrayList<String> getDisabledCateIds() {
        return sessionManager.getDisabledCateIds();
    }

    public void trackHomeScreenByAdobeAudienceManager(String region, String categoryName) {
        Map<String, String> data = new HashMap<>();
        data.put("region", region);
        data.put("section", categoryName);
        signalAudienceManager(data);
    }

    public void trackArticleScreenByAdobeAudienceManager(String region, String id, String title, String tags,
                                                         String type, String categories, String dmpCategories) {
        Map<String, String> data = new HashMap<>();
        data.put("region", region);
        data.put("article_id", id);
        data.put("article_title", title);
        data.put("article_tags", tags);
        data.put("article_type", type);
        data.put("article_categories", categories);
        data.put("dmp_categories", dmpCategories);
        signalAudienceManager(data);
    }

    private void signalAudienceManager(Map<String, String> data) {
        // The callback gets the visitor profile from Audience Manager and only logs it; nothing
        // here waits for it.
        Audience.signalWithData(data, new AdobeCallback<Map<String, String>>() {
            @Override
            public void call(Map<String, String> visitorProfile) {
                Log.d(TAG, "Audience Manager profile: " + visitorProfile);
            }
        });
    }
}
