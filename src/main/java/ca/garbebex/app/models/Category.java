/*
 * Models one menu category built from JSON, with its display settings, active and enabled flags,
 * and a timeline of mixed items. addTimelineItems appends posts, feed labels and banners from a
 * response and replaces the banner targeting, stamping each post with this category's id, name and
 * color. The adapters read and set isActive and enabled, and MyUtility.updateEnableFromSaved sets
 * enabled from saved ids. getPurePostList and getLastPostIdFromTimelineItems filter the timeline
 * down to posts.
 */
package ca.garbebex.app.models;

import android.util.Log;

import ca.garbebex.app.classes.MyUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private String id;
    private String parentId;
    private String name = "";
    private String endpoint = "";
    private boolean forced = false;
    private String icon = "";
    private String color = "";
    private String menu_type = ""; // web / home / hot / cat / label / action
    private String display_type = ""; // all_menu / left_menu / top_menu
    private String data_includes_cateids = "";
    private String database_name = "";
    private String source_cateid = "";
    private String source = "";
    private boolean isActive = false;
    private boolean enabled = false;
    /**
     * Holds Post, FeedLabel and Banner objects in arrival order.
     */
    private ArrayList<Object> timelineItems = new ArrayList<>();
    private ArrayList<BannerTarget> bannerTargets = new ArrayList<>();

    /**
     * A failing lookup ends the parse through the catch, leaving the remaining fields at their
     * defaults and enabled false.
     */
    public Category(JSONObject cateObject) {

        try {
            if (cateObject.has("id") && MyUtility.validateStringValue(cateObject.getString("id"))) {
                id = cateObject.getString("id");
            }
            if (cateObject.has("name") && MyUtility.validateStringValue(cateObject.getString("name"))) {
                name = cateObject.getString("name");
            }
            if (cateObject.has("endpoint")) {
                endpoint = cateObject.getString("endpoint");
            }
            // "force" is read without a has check, so its absence throws; only the trimmed value
            // "1" marks the category as forced.
            if (cateObject.getString("force").trim().equals("1")) {
                forced = true;
            } else {
                forced = false;
            }
            if (cateObject.has("icon")) {
                icon = cateObject.getString("icon");
            }
            if (cateObject.has("menu_type")) {
                menu_type = cateObject.getString("menu_type");
            }
            if (cateObject.has("display_type")) {
                display_type = cateObject.getString("display_type");
            }
            if (cateObject.has("database_name")) {
                database_name = cateObject.getString("database_name");
            }
            if (cateObject.has("color") && MyUtility.validateStringValue(cateObject.getString("color"))) {
                color = cateObject.getString("color");
                // Removing every "#" before prefixing one gives a single leading "#": "364c79" and
                // "##364c79" both become "#364c79".
                color = color.replace("#", "");
                color = "#" + color;
            } else {
                color = "#364c79";
            }
            // Set last, so it is reached only after every earlier lookup succeeded.
            enabled = true; // default
        } catch (JSONException e) {
            Log.e("exc_construct_Category", "=" + e);
        }
    }

    public void addTimelineItems(JSONObject cateObject) {
        try {
            if (cateObject.has("banner_targeting")) {
                JSONObject bannerTargetingObjects = cateObject.getJSONObject("banner_targeting");
                // The list is cleared in place, and banners added earlier hold this same list, so
                // their targeting changes too.
                bannerTargets.clear();
                Iterator<String> keys = bannerTargetingObjects.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = bannerTargetingObjects.getString(key);
                    BannerTarget bannerTarget = new BannerTarget(key, value);
                    bannerTargets.add(bannerTarget);
                }
            }
            if (cateObject.has("posts")) {
                JSONArray posts = cateObject.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject p = posts.getJSONObject(i);
                    // Items are recognized by key in the order id, feedlabel, banner_app; objects
                    // with none of these keys are skipped.
                    if (p.has("id")) {
                        Post post = new Post(p);
                        post.setCategory_id(id);
                        post.setCategory_name(name);
                        post.setCategory_color(color);
                        timelineItems.add(post);
                    } else if (p.has("feedlabel")) {
                        FeedLabel feedLabel = new FeedLabel(p.getString("feedlabel"));
                        timelineItems.add(feedLabel);
                    } else if (p.has("banner_app")) {
                        JSONObject bannerObject = p.getJSONObject("banner_app");
                        Banner banner = new Banner(bannerObject);
                        banner.setBannerTargets(bannerTargets);
                        // The guid uses the timeline size before this banner is added, e.g. id
                        // "5", three items so far and unit "u" give "cid5position3u".
                        banner.setGuid("cid" + id + "position" + timelineItems.size() + banner.getUnit());
                        timelineItems.add(banner);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves id and parentId null, enabled false, and the other strings empty.
     */
    public Category() {

    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isForced() {
        return forced;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public String getData_includes_cateids() {
        return data_includes_cateids;
    }

    public String getDatabase_name() {
        return database_name;
    }

    public String getSource_cateid() {
        return source_cateid;
    }

    public String getSource() {
        return source;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<Object> getTimelineItems() {
        return timelineItems;
    }

    public ArrayList<BannerTarget> getBannerTargets() {
        return bannerTargets;
    }

    /**
     * Builds a new list on each call, so adding to or removing from it leaves the timeline
     * unchanged.
     */
    public ArrayList<Post> getPurePostList() {
        ArrayList<Post> posts = new ArrayList<>();
        for (Object obj : timelineItems) {
            if (obj instanceof Post) {
                Post post = (Post) obj;
                posts.add(post);
            }
        }
        return posts;
    }

    public String getLastPostIdFromTimelineItems() {
        ArrayList<Post> posts = getPurePostList();
        int postsLen = posts.size();
        // Returns the last Post's id in timeline order, or an empty string when the timeline holds
        // no posts.
        return postsLen > 0 ? posts.get(postsLen - 1).getId() + "" : "";
    }


}
