/*
 * Drives the home screen: on creation it picks the feed endpoint that matches the saved region and
 * language, fetches the category list with Volley, and uses that one response both to open an
 * optional ad popup and to build a horizontal top menu, a swipeable pager of category pages and a
 * row of page indicator circles. Category lists are saved into the SessionManager and read back
 * from it whenever the menu, pager or side menu is built, each time with the saved
 * disabled-category ids applied. Each page change keeps current_cat_id, the header, the status bar
 * colour, the top menu highlight and the circles in step, and sends an Audience Manager hit. A
 * side menu fragment slides in and out, driven by a string tag on the toggle button, and its
 * callbacks move to categories or open the bookmark and settings screens. A sound button toggles
 * radio playback in MyApplication, and a receiver registered between onResume and onPause keeps
 * its icon current.
 */
package ca.garbebex.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ca.garbebex.app.adapters.HomePagesAdapter;
import ca.garbebex.app.adapters.TopMenuRecycleViewAdapter;
import ca.garbebex.app.classes.MyUtility;
import ca.garbebex.app.models.BannerTarget;
import ca.garbebex.app.models.Category;
import ca.garbebex.app.models.Feeds;
import ca.garbebex.app.models.MenuType;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.ActivityGeneric;
import ca.garbebex.app.myApplication.MyApplication;
import ca.garbebex.app.myApplication.SessionManager;

import com.adobe.marketing.mobile.MobileCore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends ActivityGeneric implements
        FragmentPostList.OnPostListFragmentInteractionListener,
        TopMenuRecycleViewAdapter.TopMenuInterface,
        FragmentSideMenu.SideMenuFragmentInteractionListener {
    private static final String TAG = ActivityHome.class.getCanonicalName();
    /**
     * Request code for the section settings screen; onActivityResult acts only on results carrying
     * this code.
     */
    private static final int SECTION_SETTING_REQUEST = 1;
    private RelativeLayout homeHeader;
    private TextView headerTitle;
    private RecyclerView topMenuRecycler;
    private ViewPager homePager;
    private HomePagesAdapter homePagesAdapter;
    /**
     * Id of the category whose page is shown; empty until setupPager runs, then updated on every
     * page selection and used to restore the page after a font change.
     */
    private String current_cat_id = "";
    private LinearLayout indicatorGroup;
    /**
     * One indicator circle per pager page, indexed by pager position; sized in setupPager and
     * filled by populateCirclesIndicators.
     */
    private ImageView[] img = null;
    /**
     * Its tag holds the side menu state as the string "showed" or "hided", the two values
     * toggleSideMenu and closeSideMenuWithoutAnimation write.
     */
    private RelativeLayout toggleBtn;
    private TopMenuRecycleViewAdapter topMenuAdapter;
    private Tracker mTracker;
    /**
     * The side menu fragment while it is open; set to null when it is closed.
     */
    private FragmentSideMenu fragmentSideMenu;
    /**
     * Timer that closes the popup after an ad loads; replaced on each load and cancelled in
     * onDestroy.
     */
    private Timer bannerPopupTimer;
    /**
     * Delay in milliseconds before a loaded popup closes itself.
     */
    private long bannerPopupDelay = 20000L;
    //  handler for the background updating
    private final Handler bannerPopupHandler = new Handler();
    LinearLayout banner_popup_parent;
    ProgressBar banner_popup_loading;
    ImageView banner_popup_close;
    private RelativeLayout banner_popup_container;
    /**
     * Non-null only while registered, so onResume registers it once and onPause can unregister it
     * once.
     */
    private BroadcastReceiver broadcastReceiver = null;

    /**
     * Binds the views, then looks up the feed for the saved region and language and requests its
     * categories; everything else on the screen is built from that response.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeHeader = findViewById(R.id.home_header);
        headerTitle = findViewById(R.id.home_header_title);
        topMenuRecycler = findViewById(R.id.menu_top_recycler);
        homePager = findViewById(R.id.home_pager);
        indicatorGroup = findViewById(R.id.indicator_group);
        toggleBtn = findViewById(R.id.side_menu_toggle);
        banner_popup_parent = findViewById(R.id.banner_popup_parent);
        banner_popup_loading = findViewById(R.id.banner_popup_loading);
        banner_popup_close = findViewById(R.id.banner_popup_close);
        banner_popup_container = findViewById(R.id.banner_popup_container);

        mTracker = MyApplication.getInstance().getDefaultTracker();

        // sessionManager is inherited from ActivityGeneric; a new one is created only when it is
        // still null here.
        if (sessionManager == null) {
            sessionManager = new SessionManager(this.getApplicationContext());
        }
        String current_city = sessionManager.getMyRegion();
        String current_lang = sessionManager.getMyLang();
        //Let's read the saved feeds and find the one for the current region and language
        ArrayList<Feeds> feeds_array = sessionManager.getFeeds();
        // Stays empty when there are no saved feeds or none matches both city and language,
        // case-insensitively. The first match wins.
        String endpoint = "";
        if (feeds_array != null) {
            for (int i = 0; i < feeds_array.size(); i++) {
                if (feeds_array.get(i).getCity().equalsIgnoreCase(current_city) && feeds_array.get(i).getLang().equalsIgnoreCase(current_lang)) {
                    endpoint = feeds_array.get(i).getEndpoint();
                    break;
                }
            }
        }
        // With no endpoint no request is sent, so the top menu, pager and indicators are never
        // built.
        if (!endpoint.isEmpty()) {
            //retrieve the category list from server
            getCategoriesFromServer(endpoint);
        }

    }

    /**
     * Sends a Google Analytics screen view only when the Google SDK is enabled in the session, and
     * refreshes the sound icon, since playback may have changed while the screen was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sessionManager != null && sessionManager.isGoogleSDKEnabled() && mTracker != null) {
            mTracker.setScreenName("ActivityHome");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        updatePlayBtn();

        // Each PLAYING_STATUS broadcast refreshes the sound icon while the screen is resumed.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    updatePlayBtn();
                }
            };
            IntentFilter filter = new IntentFilter("PLAYING_STATUS");
            registerReceiver(broadcastReceiver, filter);
        }
        // Starts the Adobe lifecycle session; onPause pauses it, so the two calls stay paired.
        MobileCore.setApplication(this.getApplication());
        MobileCore.lifecycleStart(null);
    }

    /**
     * Unregisters the receiver registered in onResume and clears the field so the next onResume
     * registers a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobileCore.lifecyclePause();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup's close timer must not run after the screen is gone.
        if (bannerPopupTimer != null) bannerPopupTimer.cancel();
    }

    /**
     * Back closes an open side menu by clicking the toggle button; only when the tag is not
     * "showed" does Back leave the screen.
     */
    @Override
    public void onBackPressed() {
        String flag = (String) toggleBtn.getTag();
        if (flag.equalsIgnoreCase("showed")) {
            toggleBtn.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A result from the section settings screen restarts the app through the inherited restartApp,
     * but only when it returned RESULT_OK with SECTION_SETTING_CHANGED set to true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityHome.SECTION_SETTING_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean flag = data.getBooleanExtra("SECTION_SETTING_CHANGED", false);
                if (flag) {
                    this.restartApp();
                }
            }
        }
    }

    /**
     * Sends an uncached GET for the category JSON through the shared Volley queue. On success the
     * response feeds checkPopupBanner and then populateCategories; on failure only a toast is
     * shown and the screen stays empty.
     */
    private void getCategoriesFromServer(String endpoint) {

        Log.e(TAG, "category list endpoint: " + endpoint);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, endpoint, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The popup check runs first and swallows its own JSON errors, so a bad popup
                // block never stops the categories from being built.
                Log.e(TAG, "get categories response =" + response.toString());
                //check if banner popup is available in the response and show it
                checkPopupBanner(response);
                //build the menus and pages from the category items
                populateCategories(response);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Network issue found!", Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the same two fixed headers, named key and secret.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                headers.put("secret", "YOUR_API_SECRET");
                return headers;
            }
        };
        // 15000 ms timeout, 3 retries and a backoff multiplier of 0, so the timeout never grows:
        // up to 4 attempts of 15 s each, about 60 s before the error listener runs.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                3,
                0));
        objectRequest.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Turns the response into the left menu and top menu category lists, saves them in the
     * session, then builds the top menu and the pager from what is saved. A JSONException stops
     * the rest of the method, so a missing "categories" array leaves the menu and pager unbuilt.
     */
    private void populateCategories(JSONObject response) {
        try {
            JSONArray categories = response.getJSONArray("categories");
            ArrayList<Category> cats = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.getJSONObject(i);
                Category one = new Category(cat);
                cats.add(one);
            }
            // An empty array does not overwrite the list saved earlier, so the previous left menu
            // is kept.
            if (cats.size() > 0) {
                sessionManager.setLeftMenuCategoryList(cats);
            }

            //check if there is categories_top, if yes, then it should use this data to display the top menu, otherwise use the categories array
            ArrayList<Category> top_cats = new ArrayList<>();
            // Example: a response with categories [A,B,C] and categories_top [B] gets a top menu
            // of just B; without categories_top the top menu is a copy of A, B and C.
            if (response.has("categories_top")) {
                JSONArray cat_tops = response.getJSONArray("categories_top");
                for (int j = 0; j < cat_tops.length(); j++) {
                    JSONObject top_cat = cat_tops.getJSONObject(j);
                    Category top_one_cat = new Category(top_cat);
                    top_cats.add(top_one_cat);
                }
            } else {
                // A copy, so changes to the top list do not touch cats.
                top_cats = new ArrayList<>(cats);
            }
            // An empty top list is not saved either; the setup calls below then read whatever top
            // list was saved earlier.
            if (top_cats.size() > 0) {
                sessionManager.setTopMenuCategoryList(top_cats);
            }
            // Order matters: the top menu adapter must exist before setupPager calls scrollTopMenu
            // for the first page.
            this.setupTopMenu();
            this.setupPager();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the horizontal top menu from the saved top categories, after applying the saved
     * disabled ids and dropping every category left disabled.
     */
    private void setupTopMenu() {
        if (this.topMenuRecycler != null && this.sessionManager != null) {
            //setup for the menu at top
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            topMenuRecycler.setItemAnimator(new DefaultItemAnimator());
            topMenuRecycler.setLayoutManager(linearLayoutManager);
            ArrayList<String> disabledCateIds = getDisabledCateIds();//retrieve the disabled category list

            ArrayList<Category> topMenuCategoryList = sessionManager.getTopMenuCategoryList();

            // Walks backwards so a removal does not shift items still to be checked. Example: for
            // [A,B,C] with B disabled, x=2 keeps C, x=1 removes B, x=0 keeps A, giving [A,C].
            for (int x = topMenuCategoryList.size() - 1; x >= 0; x--) {
                MyUtility.updateEnableFromSaved(disabledCateIds, topMenuCategoryList.get(x));//compare the disabled category list with the new lists, to update the enabled status
                if (!topMenuCategoryList.get(x).isEnabled()) topMenuCategoryList.remove(x); // a disabled category has no page, so no top menu item

            }
            this.topMenuAdapter = new TopMenuRecycleViewAdapter(topMenuCategoryList, this);
            topMenuRecycler.setAdapter(this.topMenuAdapter);
        }
    }

    /**
     * The adapter marks the category as active and returns the position to scroll to.
     */
    private void scrollTopMenu(String cate_id) {
        if (this.topMenuAdapter != null && this.topMenuRecycler != null && this.topMenuRecycler.getLayoutManager() != null) {
            int scrollto = this.topMenuAdapter.setTopMenuActiveCat(cate_id);
            this.topMenuRecycler.getLayoutManager().scrollToPosition(scrollto);
        }
    }

    /**
     * Builds the pager from the saved top categories, one page for each enabled category that is
     * neither WEB nor ACTION, then sets up the first page's header, menu highlight, tracking and
     * indicator circles. With no such category nothing on the page is set up.
     */
    private void setupPager() {
        //setup for the pager on home layout
        ArrayList<String> disabledCateIds = this.getDisabledCateIds();
        ArrayList<Category> pageCategories = new ArrayList<>();
        ArrayList<Category> cates_list = new ArrayList<>();
        if (this.sessionManager != null && this.sessionManager.getTopMenuCategoryList() != null) {
            cates_list = this.sessionManager.getTopMenuCategoryList();
        }
        for (Category category : cates_list) {
            MyUtility.updateEnableFromSaved(disabledCateIds, category);
            // WEB and ACTION categories get no page; gotoCategory opens WEB ones in a browser
            // instead.
            if (category.isEnabled() && !MenuType.WEB.equals(category.getMenu_type()) && !MenuType.ACTION.equals(category.getMenu_type())) {
                pageCategories.add(category);
            }
        }
        if (pageCategories.size() > 0) {
            try {
                // The old adapter is detached before the new one is attached, so the pager shows
                // only the new pages.
                homePager.setAdapter(null);
                homePagesAdapter = new HomePagesAdapter(getSupportFragmentManager(), pageCategories);
                homePager.setAdapter(homePagesAdapter);
            } catch (Exception e) {
                // If the pager cannot be set up, the app is restarted.
                e.printStackTrace();
                restartApp();
            }

            // Keeps the header, colours, top menu, circles and tracking in step with the page the
            // user lands on.
            homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    current_cat_id = homePagesAdapter.getCategoryList().get(position).getId();
                    String cat_name = homePagesAdapter.getCategoryList().get(position).getName();
                    String cat_color = homePagesAdapter.getCategoryList().get(position).getColor();
                    scrollTopMenu(current_cat_id);
                    headerTitle.setText(cat_name);
                    // Category colours must be strings Color.parseColor accepts, such as
                    // "#RRGGBB", or this throws.
                    homeHeader.setBackgroundColor(Color.parseColor(cat_color));
                    setWindowStatusBarColor(cat_color);
                    // img indexes match pager positions, so the selected page's circle turns white
                    // and the rest gray.
                    if (img != null && img.length > 0) {
                        for (int i = 0; i < img.length; i++) {
                            if (position == i) {
                                img[i].setBackgroundResource(R.drawable.circle_white);
                            } else {
                                img[i].setBackgroundResource(R.drawable.circle_gray);
                            }
                        }
                    }
                    if (sessionManager != null) {
                        trackHomeScreenByAdobeAudienceManager(sessionManager.getMyRegion(), cat_name);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Selecting item 0 on a fresh adapter may not fire onPageSelected. The first category
            // id, header title and colour, top menu highlight and its Audience Manager hit are
            // therefore set here directly.
            this.current_cat_id = pageCategories.get(0).getId();
            headerTitle.setText(pageCategories.get(0).getName());
            homeHeader.setBackgroundColor(Color.parseColor(pageCategories.get(0).getColor()));
            setWindowStatusBarColor(pageCategories.get(0).getColor());
            scrollTopMenu(this.current_cat_id);
            this.homePager.setCurrentItem(0);
            this.trackHomeScreenByAdobeAudienceManager(this.sessionManager.getMyRegion(), pageCategories.get(0).getName());
            // Sized to the page count before populateCirclesIndicators fills it with one circle
            // per adapter category.
            img = new ImageView[pageCategories.size()];
            populateCirclesIndicators(indicatorGroup);


        }
    }

    /**
     * Rebuilds the indicator row from scratch, one circle per adapter category, with the circle
     * for current_cat_id's page in white.
     */
    private void populateCirclesIndicators(LinearLayout group) {
        // Old circles are removed first so a rebuild does not add a second row.
        group.removeAllViews();
        group.invalidate();
        Context context = getApplicationContext();

        if (homePagesAdapter != null) {
            // If current_cat_id has no page, no circle matches and all are gray.
            int position = getPagerPosition(current_cat_id);
            for (int i = 0; i < homePagesAdapter.getCategoryList().size(); i++) {
                img[i] = new ImageView(this);

                if (position == i) {
                    img[i].setBackgroundResource(R.drawable.circle_white);
                } else {
                    img[i].setBackgroundResource(R.drawable.circle_gray);

                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Circles get a 5 left margin and 2 above and below, each converted through
                // MyUtility.dpToPixel.
                lp.setMargins(MyUtility.dpToPixel(context, 5), MyUtility.dpToPixel(context, 2), 0, MyUtility.dpToPixel(context, 2));
                img[i].setLayoutParams(lp);
                group.addView(img[i]);


            }
        }
    }

    /**
     * Returns -1 when the pager has no adapter yet; otherwise whatever the adapter reports for the
     * id.
     */
    public int getPagerPosition(String cat_id) {
        if (homePagesAdapter != null) {
            return homePagesAdapter.getPagePosition(cat_id);
        } else {
            return -1;
        }
    }

    /**
     * A category with a page switches the pager to it. Otherwise only a WEB category whose
     * endpoint starts with "http" (so https too) does anything: it is tracked and opened in a
     * browser. ACTION and other categories without a page are ignored here.
     */
    private void gotoCategory(Category category) {
        int position = this.getPagerPosition(category.getId());
        // The range check keeps setCurrentItem within the adapter's pages.
        if (this.homePager != null && this.homePagesAdapter != null && position >= 0 && position < this.homePagesAdapter.getCount()) {
            homePager.setCurrentItem(position);
        } else if (MenuType.WEB.equals(category.getMenu_type())) {
            if (category.getEndpoint().startsWith("http")) {
                if (sessionManager != null) {
                    this.trackHomeScreenByAdobeAudienceManager(sessionManager.getMyRegion(), category.getName());
                }
                // normal http or https link
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(category.getEndpoint()));
                // Without an app able to open the link, a toast is shown instead of crashing.
                try {
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.no_browser_support), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Reads optional ad targeting pairs and an optional popup definition from the category
     * response, and opens the popup only when an ad unit and a positive width and height are all
     * given.
     */
    private void checkPopupBanner(JSONObject response) {
        try {
            ArrayList<BannerTarget> targetData = new ArrayList<>();
            // Each key of banner_targeting becomes one BannerTarget with that key's value read as
            // a string; the list is empty when the block is absent.
            if (response.has("banner_targeting")) {
                JSONObject targeting = response.getJSONObject("banner_targeting");
                Iterator<String> keys = targeting.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String values = targeting.getString(key);
                    BannerTarget obj = new BannerTarget(key, values);
                    targetData.add(obj);
                }
            }
            if (response.has("banner_popup")) {
                JSONObject banner_popup = response.getJSONObject("banner_popup");
                if (banner_popup.has("banner_app")) {
                    JSONObject banner_app = banner_popup.getJSONObject("banner_app");
                    String google_ad_id = "";
                    if (banner_app.has("unit")) {
                        google_ad_id = banner_app.getString("unit");
                    }
                    int width = 0, height = 0;
                    if (banner_app.has("width")) {
                        width = banner_app.getInt("width");
                    }
                    if (banner_app.has("height")) {
                        height = banner_app.getInt("height");
                    }
                    // Example: unit "x", width 300, height 250 opens a 300x250 popup; a missing
                    // unit or a width or height of 0 opens nothing.
                    if (!google_ad_id.isEmpty() && width > 0 && height > 0) {
                        this.openBannerPopup(google_ad_id, width, height, targetData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a Google Ad Manager ad of the given size into the popup, with one custom targeting
     * entry for each BannerTarget. The popup stays hidden behind a loading spinner until the ad
     * loads; a failed load closes it.
     */
    private void openBannerPopup(String ad_id, int width, int height, ArrayList<BannerTarget> bannerTargets) {

        // Removes any ad view from an earlier popup so only one is shown.
        banner_popup_parent.removeAllViews();
        banner_popup_loading.setVisibility(View.VISIBLE);
        banner_popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBannerPopup();
            }
        });
        PublisherAdView publisherAdView;
        publisherAdView = new PublisherAdView(this);
        // AdSize takes its width and height in dp.
        publisherAdView.setAdSizes(new AdSize(width, height));
        publisherAdView.setAdUnitId(ad_id);
        // Create an ad request.
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

        if (bannerTargets.size() > 0) {
            for (int i = 0; i < bannerTargets.size(); i++) {
                adRequestBuilder.addCustomTargeting(bannerTargets.get(i).getKey(), bannerTargets.get(i).getValues());
            }
        }
        // Start loading the ad in the background.
        publisherAdView.loadAd(adRequestBuilder.build());
        // The view goes into the popup parent at once, but the popup itself is made visible only
        // in onAdLoaded.
        banner_popup_parent.addView(publisherAdView);

        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Header and pager are hidden while the popup shows; closeBannerPopup makes them
                // visible again.
                homeHeader.setVisibility(View.INVISIBLE);
                homePager.setVisibility(View.INVISIBLE);
                banner_popup_container.setVisibility(View.VISIBLE);
                banner_popup_parent.setVisibility(View.VISIBLE);
                banner_popup_close.setVisibility(View.VISIBLE);
                banner_popup_loading.setVisibility(View.GONE);
                // Once the ad has loaded, the popup closes itself after bannerPopupDelay (20000 ms
                // = 20 s). closeBannerPopup only sets visibilities, so it is harmless if the user
                // already closed the popup. A later load replaces the earlier timer.
                if (bannerPopupTimer != null) bannerPopupTimer.cancel();
                bannerPopupTimer = new Timer();
                bannerPopupTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        bannerPopupHandler.post(new Runnable() {
                            public void run() {
                                closeBannerPopup();
                            }
                        });
                    }
                }, bannerPopupDelay);
            }

            // Failure codes are logged, and the popup is closed so the header and pager come back.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("popup_ad_loaded_error", "" + errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Log.e("popup_ad_loaded_error", "ERROR_CODE_NO_FILL");
                }
                if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    Log.e("popup_ad_loaded_error", "ERROR_CODE_INTERNAL_ERROR");
                }
                if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Log.e("popup_ad_loaded_error", "ERROR_CODE_INVALID_REQUEST");
                }
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    Log.e("popup_ad_loaded_error", "ERROR_CODE_NETWORK_ERROR");
                }
                closeBannerPopup();
            }
        });
    }

    /**
     * Hides every popup view and shows the header and pager again. It only sets visibilities, so
     * repeated calls from the close button, the timer or a failed load are harmless.
     */
    public void closeBannerPopup() {
        banner_popup_loading.setVisibility(View.GONE);
        banner_popup_parent.setVisibility(View.GONE);
        banner_popup_container.setVisibility(View.GONE);
        banner_popup_close.setVisibility(View.GONE);
        homeHeader.setVisibility(View.VISIBLE);
        homePager.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    public void toggle_side_menu(View view) {
        this.toggleSideMenu();
    }

    /**
     * Opens or closes the side menu according to the toggle button's tag. Opening builds a new
     * fragment each time from the saved left menu list; closing removes it with a slide animation
     * and hides the container after 510 ms. Nothing happens without a session.
     */
    private void toggleSideMenu() {
        if (this.sessionManager == null) return;
        final FrameLayout side_menu = findViewById(R.id.side_menu);
        String flag = (String) toggleBtn.getTag();
        if (flag.equalsIgnoreCase("hided")) {
            ArrayList<Category> left_side_cats = this.sessionManager.getLeftMenuCategoryList();
            ArrayList<String> disabledCateIds = this.getDisabledCateIds();
            // Disabled categories stay in the side menu list, unlike the top menu; only their
            // enabled flag is updated.
            for (int x = 0; x < left_side_cats.size(); x++) {
                MyUtility.updateEnableFromSaved(disabledCateIds, left_side_cats.get(x));
            }
            // The fragment gets the current font size and language, so a reopened menu reflects
            // settings changed since the last one.
            fragmentSideMenu = FragmentSideMenu.newInstance(left_side_cats, this.sessionManager.getFontSize(), this.sessionManager.getMyLang());

            if (side_menu != null) {
                side_menu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
                        .replace(R.id.side_menu, fragmentSideMenu).commit();
            }
            // The tag flips at once, so a second tap closes the menu even while it is still
            // animating in.
            toggleBtn.setTag("showed");
        } else {
            if (side_menu != null && fragmentSideMenu != null) {
                // The container stays visible so the slide-out animation can be seen; the delayed
                // task hides it afterwards.
                side_menu.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out)
                        .remove(fragmentSideMenu).commit();
                final FragmentSideMenu closing = fragmentSideMenu;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A menu reopened within the 510 ms is a new fragment and stays.
                        if (fragmentSideMenu != closing) return;
                        side_menu.setVisibility(View.GONE);
                        fragmentSideMenu = null;
                    }
                }, 510);
            }
            // Set even when there was no fragment to remove, so the next tap always opens the
            // menu.
            toggleBtn.setTag("hided");
        }
    }

    /**
     * Removes the side menu at once, with no animation, before moving to another screen or
     * category, and resets the tag so the next toggle opens a new menu. With no open fragment
     * nothing changes.
     */
    private void closeSideMenuWithoutAnimation() {
        if (fragmentSideMenu != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentSideMenu).commit();
            toggleBtn.setTag("hided");
            fragmentSideMenu = null;
        }

    }

    /**
     * Stores the tapped post and its list in the session, so the detail screen can page through
     * them, then opens that screen with the category name and colour as extras.
     */
    @Override
    public void onPostItemClick(ArrayList<Post> posts, Post post) {
        //open ActivityPostDetailPaging
        if (this.sessionManager != null) {
            this.sessionManager.setCurrentPost(post);
            this.sessionManager.setCurrentPostList(posts);
            Intent intent = new Intent(this, ActivityPostDetailPaging.class);
            intent.putExtra("CATEGORY_NAME", post.getCategory_name());
            intent.putExtra("CATEGORY_COLOR", post.getCategory_color());
            startActivity(intent);
        }
    }

    @Override
    public void onTopMenuItemClick(Category category) {
        this.gotoCategory(category);
    }

    /**
     * Moves to the category first, then closes the side menu without animation.
     */
    @Override
    public void onSideMenuCategoryClick(Category category) {
        this.gotoCategory(category);
        this.closeSideMenuWithoutAnimation();
    }

    @Override
    public void onBookmarkClick() {
        this.closeSideMenuWithoutAnimation();
        Intent bookmark = new Intent(ActivityHome.this, ActivityBookmark.class);
        startActivity(bookmark);
    }

    @Override
    public void onSystemSettingClick() {
        this.closeSideMenuWithoutAnimation();
        Intent systemSetting = new Intent(ActivityHome.this, ActivitySystemSetting.class);
        startActivity(systemSetting);
    }

    /**
     * Started for a result with SECTION_SETTING_REQUEST so onActivityResult can restart the app
     * when sections changed.
     */
    @Override
    public void onSectionSettingClick() {
        this.closeSideMenuWithoutAnimation();
        Intent sectionSetting = new Intent(ActivityHome.this, ActivitySectionSetting.class);
        startActivityForResult(sectionSetting, ActivityHome.SECTION_SETTING_REQUEST);
    }

    /**
     * Saves the font size in the session and in MyApplication.TEXT_SIZE; without a session neither
     * is updated.
     */
    @Override
    public void saveFontSize(int fontSize) {
        if (this.sessionManager != null) {
            this.sessionManager.setFontSize(fontSize);
            MyApplication.TEXT_SIZE = fontSize;
        }
    }

    /**
     * Rebuilds the pager with the same categories so every page is recreated, then returns to the
     * page of current_cat_id. Example: with pages [A,B,C] and B shown, the new adapter has the
     * same three pages and position 1 is selected again.
     */
    @Override
    public void changeHomeLayoutFontSize() {

        //reload the pager contents because the font size was changed

        ArrayList<Category> cats = new ArrayList<>();
        // The adapter is read back from the pager before it is detached, so its category list can
        // be reused.
        this.homePagesAdapter = (HomePagesAdapter) this.homePager.getAdapter();
        if (this.homePagesAdapter != null) {
            cats.addAll(this.homePagesAdapter.getCategoryList());
            this.homePager.setAdapter(null);
            this.homePagesAdapter = null;
        }

        // With no earlier adapter the list is empty and the pager gets no pages.
        this.homePagesAdapter = new HomePagesAdapter(getSupportFragmentManager(), cats);
        this.homePager.setAdapter(this.homePagesAdapter);
        int position = this.getPagerPosition(this.current_cat_id);
        // A category that has no page, or no adapter, gives -1; the first page is used instead.
        if (position < 0) {
            position = 0;
        }
        this.homePager.setCurrentItem(position);

    }

    /**
     * Click handler for the sound button: stops the radio and shows the mute icon if it is
     * playing, otherwise starts the stream saved in the session and shows the on icon, and stores
     * the new playing state in MyApplication.
     */
    public void on_off_btn(View view) {
        ImageView btn = (ImageView) view;
        MyApplication app = MyApplication.getInstance();
        if (app.isPlayingSound()) {
            app.stopA1Radio();
            btn.setImageResource(R.drawable.mute);
            app.setIsPlayingSound(false);
        } else {

            app.startA1Radio(sessionManager.getA1RadioStream());
            btn.setImageResource(R.drawable.on);
            app.setIsPlayingSound(true);
        }
    }

    /**
     * Sets the sound icon from MyApplication's playing state; called on resume and on every
     * PLAYING_STATUS broadcast, and does nothing when the layout has no sound icon.
     */
    public void updatePlayBtn() {
        ImageView btn = findViewById(R.id.icon_sound);
        if (btn != null) {
            MyApplication app = MyApplication.getInstance();
            if (app.isPlayingSound()) {
                btn.setImageResource(R.drawable.on);
            } else {
                btn.setImageResource(R.drawable.mute);
            }
        }
    }


}
