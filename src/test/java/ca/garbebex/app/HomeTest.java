/*
 * Robolectric tests of ActivityHome with native graphics, reached through the splash screen
 * against the local news server, with region and language saved in setUp. They drive the screen
 * through real views, touch events and the main looper. They check page counts, header title and
 * colour, the popup ad and its three ways of closing, timeline rows and paging, the menus, the
 * text-size bar, and how PostsRecyclerViewAdapter ties ad loads to their own banners. Helpers find
 * the pager, a page's recycler and a row by adapter position, and idleUntil waits let network and
 * animation work finish before each check.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ca.garbebex.app.adapters.HomePagesAdapter;
import ca.garbebex.app.adapters.PostsRecyclerViewAdapter;
import ca.garbebex.app.models.Banner;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.MyApplication;
import ca.garbebex.app.myApplication.SessionManager;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** Home with its popup ad, the category pages, the top and side menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Opens the same preferences file as the app, so the test's writes and reads meet the
     * activities' own.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        AppStart.startNewsServer();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        // Saved before any screen starts, so the screens read them on creation.
        session.setMyRegion("toronto");
        session.setMyLang("hk");
    }

    /** Home as the launcher opens it, once its pages and its popup ad are shown. */
    private static ActivityHome shown(Activity activity) throws Exception {
        // The cast fails at once if the splash led to another screen. The wait allows 10 s and its
        // result is asserted, so a home that never shows both pages and popup stops the test here.
        ActivityHome home = (ActivityHome) activity;
        View popup = home.findViewById(R.id.banner_popup_container);
        assertTrue(AppStart.idleUntil(() -> pager(home).getAdapter() != null && popup.isShown(), 10000));
        return home;
    }

    private static ActivityHome launchHome() throws Exception {
        return shown(AppStart.followToScreen(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get()));
    }

    private static ViewPager pager(Activity home) {
        return home.findViewById(R.id.home_pager);
    }

    private static RecyclerView page(ActivityHome home, int position) throws Exception {
        HomePagesAdapter pages = (HomePagesAdapter) pager(home).getAdapter();
        // Only positions whose fragment the adapter has registered can be read; getView is the
        // fragment's root, where the post list lives.
        return pages.getRegisteredFragment(position).getView().findViewById(R.id.post_list_recycler);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // A holder exists only for attached rows, so the row is first scrolled to the top and then
        // given up to 2 s to lay out.
        AppStart.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The top-left pixel of the image once Volley has set it. */
    private static int pixel(NetworkImageView image) throws Exception {
        // Checking one pixel tells the served images apart, as with the headline's green and the
        // next row's blue.
        assertTrue(AppStart.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static String headerTitle(Activity home) {
        return ((TextView) home.findViewById(R.id.home_header_title)).getText().toString();
    }

    private static int headerColor(Activity home) {
        // The header background must be a ColorDrawable, or this cast throws.
        return ((ColorDrawable) home.findViewById(R.id.home_header).getBackground()).getColor();
    }

    private static String nextStarted(Activity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Explicit intents give the started screen's class name and view intents give their URL,
        // so one helper checks both in-app screens and links opened elsewhere. With nothing
        // started, next is null and this throws.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void homeShowsMenusPagesHeaderAndPopupAd() throws Exception {
        ActivityHome home = launchHome();
        assertEquals(Arrays.asList("要聞", "熱門", "加國", "國際", "網上版"),
                AppStart.visibleTexts(home.findViewById(R.id.menu_top_recycler)));
        // There are five menu entries but only four pages: the web entry 網上版 has no page, and the
        // indicator row follows the page count.
        assertEquals("one page per non-web category", 4, pager(home).getAdapter().getCount());
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.indicator_group)).getChildCount());
        assertEquals("要聞", headerTitle(home));
        // The header starts on page 0's title and colour.
        assertEquals(Color.parseColor("#c8102e"), headerColor(home));

        // The popup ad of the category list covers the header and pages until it is closed.
        ViewGroup adParent = home.findViewById(R.id.banner_popup_parent);
        // The popup's ad view is the first child of its parent, with the popup unit and one 300 by
        // 250 size.
        PublisherAdView ad = (PublisherAdView) adParent.getChildAt(0);
        assertEquals("/1234/popup", ad.getAdUnitId());
        assertEquals(new AdSize(300, 250), ad.getAdSizes()[0]);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_header).getVisibility());
        // Its dim background takes a tap over the top menu: the pager stays and nothing starts.
        View item = ((ViewGroup) home.findViewById(R.id.menu_top_recycler)).getChildAt(2);
        int[] at = new int[2];
        // The tap is sent through the decor view at a point 10 px inside the third menu item, so
        // the view tree's own hit testing decides who gets it.
        item.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 10, at[1] + 10, 0));
        }
        // Runs any click work the tap posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager(home).getCurrentItem());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.banner_popup_close).performClick();
        // Closing removes the container from layout with GONE, which shows the header and pager
        // again.
        assertEquals(View.GONE, home.findViewById(R.id.banner_popup_container).getVisibility());
        assertTrue(home.findViewById(R.id.home_header).isShown() && pager(home).isShown());

        // A load failure closes it too.
        ActivityHome failed = shown(Robolectric.buildActivity(ActivityHome.class).setup().get());
        ((PublisherAdView) ((ViewGroup) failed.findViewById(R.id.banner_popup_parent)).getChildAt(0))
                .getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        // The listener is called directly with a no-fill code, as the ad SDK would call it on a
        // failed load. This home is built without the splash.
        assertTrue(pager(failed).isShown() && !failed.findViewById(R.id.banner_popup_container).isShown());

        // Left alone, it closes itself 20 s after loading (a java.util.Timer: real time).
        ActivityHome idle = shown(Robolectric.buildActivity(ActivityHome.class).setup().get());
        // Taken once the popup is shown, after the ad load, so the measured time is a little under
        // the real delay. The check allows 19 s against 20, and the wait runs up to 30 s.
        long loaded = System.currentTimeMillis();
        assertTrue(AppStart.idleUntil(() -> !idle.findViewById(R.id.banner_popup_container).isShown(), 30000));
        assertTrue(System.currentTimeMillis() - loaded > 19000);
        assertTrue(idle.findViewById(R.id.home_header).isShown());
    }

    @Test
    public void categoryPageShowsTimelineLoadsNextPageAndOpensPost() throws Exception {
        ActivityHome home = launchHome();
        home.findViewById(R.id.banner_popup_close).performClick();
        RecyclerView list = page(home, 0);
        // Page 0's first load gives eight rows: posts, plus a label at 2, a banner at 5 and a
        // sponsored post at 6.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 8, 5000));

        PostsRecyclerViewAdapter.HeadlineViewHolder headline = (PostsRecyclerViewAdapter.HeadlineViewHolder) row(list, 0);
        assertEquals("City council approves downtown transit line", headline.title.getText().toString());
        assertEquals(Color.parseColor("#27ae60"), pixel(headline.image)); // green.png from the server
        assertEquals(Color.parseColor("#2e86c1"), pixel(((PostsRecyclerViewAdapter.PostImgTopViewHolder) row(list, 1)).image));
        assertEquals("Top stories", ((PostsRecyclerViewAdapter.ViewHolderLabel) row(list, 2)).label.getText().toString());
        assertEquals("Community centre extends weekend hours",
                ((PostsRecyclerViewAdapter.PostTextOnlyViewHolder) row(list, 3)).title.getText().toString());
        PostsRecyclerViewAdapter.ViewHolderBanner banner = (PostsRecyclerViewAdapter.ViewHolderBanner) row(list, 5);
        // The banner row fills in after its ad view is added: exactly one child, with the timeline
        // unit.
        assertTrue(AppStart.idleUntil(() -> banner.ad_parent.isShown() && banner.ad_parent.getChildCount() == 1, 2000));
        assertEquals("/1234/timeline", ((PublisherAdView) banner.ad_parent.getChildAt(0)).getAdUnitId());
        PostsRecyclerViewAdapter.PostImgTopViewHolder sponsored = (PostsRecyclerViewAdapter.PostImgTopViewHolder) row(list, 6);
        assertEquals(View.VISIBLE, sponsored.sponsored_label.getVisibility());

        // Reaching the end brings the next page (4 posts), then the empty page ends the paging.
        row(list, 7);
        // Binding row 7 reaches the end: 8 + 4 = 12 rows.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 12, 5000));
        assertEquals("1010", ((Post) row(list, 11).itemView.getTag()).getId());
        // A plain one-second wait, long enough for a further page request to land. The count
        // staying at 12 shows the empty page stopped paging.
        AppStart.idleUntil(() -> false, 1000);
        assertEquals(12, list.getAdapter().getItemCount());

        // A post tap opens the detail pager at that post.
        row(list, 4).itemView.performClick();
        // The detail pager gets the page's posts only: 12 rows less the label and the banner leave
        // 10. Row 4 is preceded by posts at rows 0, 1 and 3, so 1004 opens at page 3.
        Activity detail = AppStart.nextStartedActivity(2000);
        assertTrue(detail instanceof ActivityPostDetailPaging);
        assertEquals("1004", session.getCurrentPost().getId());
        assertEquals(10, session.getCurrentPostList().size());
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.post_detail_pager)).getCurrentItem());

        // A rotation keeps the page's posts.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        RecyclerView first = page(shown(controller.get()), 0);
        assertTrue(AppStart.idleUntil(() -> first.getAdapter().getItemCount() == 8, 5000));
        // recreate destroys and rebuilds the activity as on rotation. The rebuilt page 0 must hold
        // the same eight rows, first id 1001, with no wait on the list.
        controller.recreate();
        RecyclerView again = page(shown(controller.get()), 0);
        assertEquals(8, again.getAdapter().getItemCount());
        assertEquals("1001", ((Post) row(again, 0).itemView.getTag()).getId());
    }

    @Test
    public void menusMoveThePagerAndTextSizeRebuildsPages() throws Exception {
        ActivityHome home = launchHome();
        home.findViewById(R.id.banner_popup_close).performClick();
        ViewPager pager = pager(home);
        RecyclerView top = home.findViewById(R.id.menu_top_recycler);
        ViewGroup indicators = home.findViewById(R.id.indicator_group);

        // A swipe moves the header, the top menu's active item and the indicators.
        pager.beginFakeDrag();
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        // fakeDragBy(-300) pulls the content left, so the pager moves on one page; the 500 ms wait
        // lets it settle before the checks.
        AppStart.idleUntil(() -> false, 500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("熱門", headerTitle(home));
        assertEquals(Color.parseColor("#e67e22"), headerColor(home));
        assertEquals(Color.parseColor("#e67e22"), ((TextView) top.getChildAt(1).findViewById(R.id.menu_top_cat_name)).getCurrentTextColor());
        // Indicator backgrounds are bitmaps: the current page's dot reads white at pixel (4, 4),
        // and the others read grey.
        assertEquals(Color.WHITE, ((BitmapDrawable) indicators.getChildAt(1).getBackground()).getBitmap().getPixel(4, 4));
        assertEquals(Color.parseColor("#9E9E9E"), ((BitmapDrawable) indicators.getChildAt(0).getBackground()).getBitmap().getPixel(4, 4));

        // Top menu taps: a category page, then the web category in a browser.
        top.getChildAt(2).performClick();
        // A top menu tap sets the pager directly. The fifth entry, the web category, starts a view
        // intent for its URL instead.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("加國", headerTitle(home));
        top.getChildAt(4).performClick();
        assertEquals("https://www.garbebex.ca/epaper", nextStarted(home));

        // The side menu opens and closes; a category row moves the pager and closes it.
        View toggle = home.findViewById(R.id.side_menu_toggle);
        View side = home.findViewById(R.id.side_menu);
        // Each toggle tap is followed by a short wait before the menu's rows are used.
        toggle.performClick();
        AppStart.idleUntil(() -> false, 300);
        ViewGroup rows = side.findViewById(R.id.side_menu_categories_box);
        assertEquals(Arrays.asList("要聞", "熱門", "加國", "國際", "網上版"), AppStart.visibleTexts(rows));
        assertEquals("four one-column rows, one two-column row", 5, rows.getChildCount());
        assertTrue(rows.getChildAt(4).findViewById(R.id.side_menu_item_two_col_cat_name_1).isShown());
        rows.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        // A category row closes the menu and marks the toggle with the tag hided.
        assertEquals("hided", toggle.getTag());
        toggle.performClick();
        toggle.performClick();
        // Two taps open the menu and close it again; 600 ms of looper time lets the closing run to
        // its end, leaving the menu GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, side.getVisibility());

        int[] entries = {R.id.side_menu_bookmark, R.id.side_menu_system_setting, R.id.side_menu_section_setting};
        Class<?>[] screens = {ActivityBookmark.class, ActivitySystemSetting.class, ActivitySectionSetting.class};
        // The two arrays pair by index. Each entry starts another screen, so the menu is opened
        // again every round.
        for (int i = 0; i < entries.length; i++) {
            toggle.performClick();
            AppStart.idleUntil(() -> false, 300);
            side.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home));
        }

        // Dragging the text size up to 23 saves it and rebuilds the pages with image-right rows.
        RecyclerView before = page(home, 3);
        // Page 3 must hold rows first, so a new recycler after the size change shows the page was
        // rebuilt.
        assertTrue(AppStart.idleUntil(() -> before.getAdapter().getItemCount() > 0, 5000));
        toggle.performClick();
        AppStart.idleUntil(() -> false, 300);
        SeekBar bar = side.findViewById(R.id.side_menu_seek_bar);
        drag(bar, 0.7f);
        // A release at 70% of the track leaves the progress at 75, so the bar snaps to steps.
        // Progress 75 maps to size 23, which is also copied into MyApplication.TEXT_SIZE.
        assertEquals(75, bar.getProgress());
        assertEquals(23, session.getFontSize());
        assertEquals(23, MyApplication.TEXT_SIZE);
        AppStart.idleUntil(() -> false, 300);
        // The rebuild keeps the pager on page 3.
        assertEquals(3, pager.getCurrentItem());
        RecyclerView after = page(home, 3);
        assertNotSame(before, after);
        assertTrue(row(after, 0) instanceof PostsRecyclerViewAdapter.PostImgRightViewHolder);

        // The far right end keeps the largest size; a release between 26 and 37 snaps down to 25.
        drag(bar, 1f);
        // Progress 100 gives size 27, and a release at 30% gives progress 25 and size 16.
        assertEquals(100, bar.getProgress());
        assertEquals(27, session.getFontSize());
        drag(bar, 0.3f);
        assertEquals(25, bar.getProgress());
        assertEquals(16, session.getFontSize());
    }

    /** Drags the bar from its middle to the given share of its track and lets go. */
    private static void drag(SeekBar bar, float to) {
        // Positions are measured inside the padding, so shares 0 and 1 land on the track's ends,
        // and y is the bar's vertical middle. The down, move and up events share one down time and
        // are 50 ms apart.
        float y = bar.getHeight() / 2f, track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + track * 0.5f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + track * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getPaddingLeft() + track * to, y, 0));
    }

    private static Banner banner(String unit) throws Exception {
        // Each banner is 320 by 50. The guid is set to the unit so banners built here differ, and
        // the empty unit serves as the failing one.
        Banner banner = new Banner(new JSONObject().put("unit", unit).put("width", 320).put("height", 50));
        banner.setGuid(unit);
        return banner;
    }

    @Test
    public void timelineAdsKeepToTheirOwnBanners() throws Exception {
        ActivityHome home = launchHome();
        RecyclerView parent = page(home, 0);
        Banner failing = banner("");
        ArrayList<Object> items = new ArrayList<>(Arrays.asList(new Post(), banner("/1234/a"), banner("/1234/b"), new Post(), failing));
        PostsRecyclerViewAdapter adapter = new PostsRecyclerViewAdapter(items, (PostsRecyclerViewAdapter.PostRecyclerAdapterClickListener)
                ((HomePagesAdapter) pager(home).getAdapter()).getRegisteredFragment(0));
        // Banner b starts loading in a first holder, so it counts as shown when the next row is
        // bound to it.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, PostsRecyclerViewAdapter.TYPE_BANNER), 2);
        shadowOf(Looper.getMainLooper()).idle();

        // A row rebound to a shown banner before its first banner's ad loads does not take that ad.
        PostsRecyclerViewAdapter.ViewHolderBanner row = (PostsRecyclerViewAdapter.ViewHolderBanner)
                adapter.onCreateViewHolder(parent, PostsRecyclerViewAdapter.TYPE_BANNER);
        // The row is bound to a, then to b, before idle lets a's load finish.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, row.ad_parent.getChildCount());

        // An ad that fails after the list shrank removes its own banner, not the item now at its place.
        adapter.onBindViewHolder(row, 4);
        // The removal takes the items from 5 to 4 and moves the failing banner from index 4 to 3.
        // Its failure then removes that banner itself, leaving 3.
        items.remove(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, items.size());
        assertFalse(items.contains(failing));
    }
}
