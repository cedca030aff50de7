/*
 * Static helpers used across the app: URL and video-id handling, string and number checks,
 * clipboard copy, dp conversion, and bookmark and category-enable lookups. They keep no state
 * except the fixed list of YouTube URL patterns. convertOldVersionPostList rebuilds a post map
 * from JSON text through Post.convertOldVersionPostDetail.
 */
package ca.garbebex.app.classes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import ca.garbebex.app.models.Category;
import ca.garbebex.app.models.Post;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtility {
    /**
     * Patterns are tried in array order, and each captures the video id as group 1.
     */
    private static final String[] videoIdRegex = {
            "^https://www.youtube.com/vi\\?=([^&]*)",
            "^https://www.youtube.com/watch\\?v=([^&]*)",
            "^https://www.youtube.com/embed/([^/?]*)",
            "^https://m.youtube.com/vi\\?=([^&]*)",
            "^https://m.youtube.com/watch\\?v=([^&]*)",
            "^https://m.youtube.com/embed/([^/?]*)",
            "^https://youtu.be/([^/?]*)",

            "^//www.youtube.com/vi\\?=([^&]*)",
            "^//www.youtube.com/watch\\?v=([^&]*)",
            "^//www.youtube.com/embed/([^/?]*)",
            "^//m.youtube.com/vi\\?=([^&]*)",
            "^//m.youtube.com/watch\\?v=([^&]*)",
            "^//m.youtube.com/embed/([^/?]*)",
            "^//youtu.be/([^/?]*)"};

    public static String EncodeImageURL(String url) throws UnsupportedEncodingException {
        String partialpath = "";
        String[] parts = url.split("/");

        for (int i = 0; i < parts.length - 1; i++) {
            partialpath += parts[i] + "/";
        }

        String filename = parts[parts.length - 1];
        partialpath += URLEncoder.encode(filename, "UTF-8");

        return partialpath;
    }

    public static boolean isNumber(String str) {
        if (str == null) {
            return false;
        }
        try {
            // parseDouble trims surrounding whitespace and also accepts forms such as "NaN" and
            // "Infinity", so those count as numbers.
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static boolean validateStringValue(String target) {
        if (target == null) {
            return false;
        }
        boolean result = true;
        // Blank text and the word null in any case, e.g. " NULL ", count as missing.
        if (target.trim().isEmpty() || target.trim().equalsIgnoreCase("null")) {
            result = false;
        }
        return result;
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Copied", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static void updateEnableFromSaved(ArrayList<String> savedArrayIds, Category category) {
        // Saved ids name disabled categories; a forced category is enabled regardless, and a null
        // list enables every category.
        if (savedArrayIds != null && savedArrayIds.contains(category.getId()) && category.isForced() == false) {
            category.setEnabled(false);
        } else {
            category.setEnabled(true);
        }
    }

    public static int dpToPixel(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5 pixels.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    public static boolean isBookmarked(Map<String, Post> bookmarkedPostsList, Post item) {
        // Keys are post ids; a post with an empty id is never reported as bookmarked.
        if (bookmarkedPostsList != null && !item.getId().isEmpty()) {
            if (bookmarkedPostsList.containsKey(item.getId())) {
                return true;
            }
        }
        return false;
    }

    public static String extractVideoIdFromUrl(String url) {
        for (String _regex : videoIdRegex) {
            Pattern pattern = Pattern.compile(_regex);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return "";
    }

    public static Map<String, Post> convertOldVersionPostList(String oldPostsListString) {
        Map<String, Post> list = new HashMap<>();
        try {
            JSONObject postObject = new JSONObject(oldPostsListString);
            Iterator<String> postIds = postObject.keys();
            while (postIds.hasNext()) {
                String postId = postIds.next();
                JSONObject postDetail = postObject.getJSONObject(postId);
                Post post = new Post();
                post.convertOldVersionPostDetail(postDetail);
                // Posts whose converted id is empty are dropped; the rest are keyed by the JSON
                // key, not by the post's own id.
                if (post.getId().isEmpty()) {
                    continue;
                }
                list.put(postId, post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
