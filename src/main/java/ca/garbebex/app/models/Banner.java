/*
 * Holds an ad unit name and size read from a JSON object, plus a guid and a targeting list that
 * Category.addTimelineItems assigns after construction.
 */
package ca.garbebex.app.models;

import android.util.Log;

import ca.garbebex.app.classes.MyUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    private String unit = "";
    private int width = 0;
    private int height = 0;
    private String guid = "";
    private ArrayList<BannerTarget> bannerTargets = new ArrayList<>();

    public Banner(JSONObject bannerObject) {
        try {
            // Nothing is read unless "unit" is present; width, height and unit are then read in
            // that order, and a non-numeric width or height throws, is logged, and leaves the
            // later fields at their defaults.
            if (bannerObject.has("unit")) {
                if (bannerObject.has("width") && MyUtility.validateStringValue(bannerObject.getString("width"))) {
                    // Blank or "null" strings fail validateStringValue, so the size stays 0.
                    width = bannerObject.getInt("width");
                }
                if (bannerObject.has("height") && MyUtility.validateStringValue(bannerObject.getString("height"))) {
                    height = bannerObject.getInt("height");
                }
                if (bannerObject.has("unit") && MyUtility.validateStringValue(bannerObject.getString("unit"))) {
                    unit = bannerObject.getString("unit");
                }
            }
        } catch (JSONException e) {
            Log.e("Banner", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    public String getUnit() {
        return unit;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ArrayList<BannerTarget> getBannerTargets() {
        return bannerTargets;
    }

    public void setBannerTargets(ArrayList<BannerTarget> bannerTargets) {
        this.bannerTargets = bannerTargets;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
