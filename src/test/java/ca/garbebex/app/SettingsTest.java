/*
 * Reaches section settings and system settings through home's side menu, and checks what changing
 * them does to home and to saved session state. Robolectric only records the activities the app
 * starts. So the helpers take the started intent, build the target activity with it and pass its
 * result back to home through the shadow. flipSection toggles one category and follows home's
 * restart. menus condenses the page count, top menu count and side menu names into one string for
 * comparison. The second test checks that the recently viewed switch is saved and read back, and
 * that it controls what the bookmark screen lists.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Section settings and system settings, both reached from home's side menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        AppStart.startNewsServer();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setMyRegion("toronto");
        session.setMyLang("hk");
    }

    /**
     * Waits for home's pager adapter, because the page and menu counts read later need it.
     */
    private static ActivityHome home(Activity launcher) throws Exception {
        ActivityHome home = (ActivityHome) AppStart.followToScreen(launcher);
        ViewPager pager = home.findViewById(R.id.home_pager);
        assertTrue(AppStart.idleUntil(() -> pager.getAdapter() != null, 10000));
        return home;
    }

    /** Opens the side menu, taps one of its entries and returns the intent the app started. */
    private static Intent sideMenuEntry(ActivityHome home, int entry) {
        home.findViewById(R.id.side_menu_toggle).performClick();
        // Idling lets the side menu open before its entry is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(entry).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Pages, top menu items and side menu rows of home. */
    private static String menus(ActivityHome home) {
        int pages = ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter().getCount();
        int top = ((RecyclerView) home.findViewById(R.id.menu_top_recycler)).getAdapter().getItemCount();
        home.findViewById(R.id.side_menu_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String side = AppStart.visibleTexts(home.findViewById(R.id.side_menu_categories_box)).toString();
        // The toggle is tapped again so the menu is closed again when the helper returns.
        home.findViewById(R.id.side_menu_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return pages + " " + top + " " + side;
    }

    /** Flips the named category's switch in section settings, leaves, and follows home's restart. */
    private static ActivityHome flipSection(ActivityHome home, String name) throws Exception {
        Intent request = sideMenuEntry(home, R.id.side_menu_section_setting);
        ActivitySectionSetting screen = Robolectric.buildActivity(ActivitySectionSetting.class, request).setup().get();
        ListView list = screen.findViewById(R.id.section_list);
        // The list shows all five categories whatever their switch state, so a category that is
        // switched off can be turned back on.
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.section_text)).getText().toString().equals(name)) {
                row.findViewById(R.id.section_switch).performClick();
            }
        }
        screen.findViewById(R.id.section_setting_close).performClick();
        assertTrue(screen.isFinishing());
        // Passes the settings result back to home as the system would. A change makes home finish
        // and start its successor, which home() follows to the next screen.
        shadowOf(home).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue("a change restarts home", home.isFinishing());
        return home(AppStart.nextStartedActivity(5000));
    }

    @Test
    public void switchingASectionOffRestartsHomeWithoutItAndOnBringsItBack() throws Exception {
        ActivityHome home = home(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());
        // Four pages against five top menu items and five side rows, so one menu entry has no page
        // of its own.
        assertEquals("4 5 [要聞, 熱門, 加國, 國際, 網上版]", menus(home));

        home = flipSection(home, "加國");
        // Turning 加國 off saves its id 3 and removes it from the pages and from both menus.
        assertEquals("[3]", session.getDisabledCateIds().toString());
        assertEquals("3 4 [要聞, 熱門, 國際, 網上版]", menus(home));

        home = flipSection(home, "加國");
        assertTrue(session.getDisabledCateIds().isEmpty());
        assertEquals("4 5 [要聞, 熱門, 加國, 國際, 網上版]", menus(home));

        Intent request = sideMenuEntry(home, R.id.side_menu_section_setting);
        Activity unchanged = Robolectric.buildActivity(ActivitySectionSetting.class, request).setup().get();
        // Leaving without a change returns a result that does not restart home.
        unchanged.onBackPressed();
        shadowOf(home).receiveResult(request, shadowOf(unchanged).getResultCode(), shadowOf(unchanged).getResultIntent());
        assertFalse("no change, no restart", home.isFinishing());

        // A row the list recycles for another category shows and switches that category.
        ListView list = Robolectric.buildActivity(ActivitySectionSetting.class).setup().get().findViewById(R.id.section_list);
        // Row 0's view is passed as convertView for position 2, so the adapter has to rebind the
        // text and the switch to 加國.
        View row = list.getAdapter().getView(2, list.getChildAt(0), list);
        assertEquals("加國", ((TextView) row.findViewById(R.id.section_text)).getText().toString());
        row.findViewById(R.id.section_switch).performClick();
        assertEquals("[3]", session.getDisabledCateIds().toString());
    }

    @Test
    public void systemSettingSwitchIsSavedAndReadByBookmarksAndRegionEntryOpensPicker() throws Exception {
        // Seeds one recently viewed post before home opens; this is the single entry counted once
        // the switch is back on.
        Map<String, Post> viewed = new LinkedHashMap<>();
        viewed.put("1004", new Post("https://www.garbebex.ca/1004/local-bakery"));
        session.setMyRecentlyViewedList(viewed);
        ActivityHome home = home(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());

        Activity settings = Robolectric.buildActivity(ActivitySystemSetting.class,
                sideMenuEntry(home, R.id.side_menu_system_setting)).setup().get();
        Switch recent = settings.findViewById(R.id.recent_viewed_switch);
        assertTrue(recent.isChecked());
        recent.performClick();
        // The switch state is written to the session as soon as it is tapped.
        assertFalse(session.enableRecentViewed());
        // A post read with the switch off is not recorded.
        ArrayList<Post> posts = PostDetailTest.timelinePosts("1");
        session.setCurrentPost(posts.get(0));
        session.setCurrentPostList(posts);
        assertTrue(PostDetailTest.shownDetail(Robolectric.buildActivity(ActivityPostDetailPaging.class).setup().get(),
                "City council approves downtown transit line") != null);
        Activity bookmarks = Robolectric.buildActivity(ActivityBookmark.class,
                sideMenuEntry(home, R.id.side_menu_bookmark)).setup().get();
        // With the switch off, the bookmark screen lists nothing, even though one viewed post is
        // stored.
        assertEquals(0, ((RecyclerView) bookmarks.findViewById(R.id.bookmark_recycler)).getAdapter().getItemCount());

        settings = Robolectric.buildActivity(ActivitySystemSetting.class,
                sideMenuEntry(home, R.id.side_menu_system_setting)).setup().get();
        recent = settings.findViewById(R.id.recent_viewed_switch);
        assertFalse("shows the saved state", recent.isChecked());
        recent.performClick();
        bookmarks = Robolectric.buildActivity(ActivityBookmark.class,
                sideMenuEntry(home, R.id.side_menu_bookmark)).setup().get();
        assertEquals("only the post read with the switch on", 1,
                ((RecyclerView) bookmarks.findViewById(R.id.bookmark_recycler)).getAdapter().getItemCount());

        settings.findViewById(R.id.region_lang_entry).performClick();
        // The region entry opens the region and language picker again.
        assertTrue(AppStart.nextStartedActivity(1000) instanceof ActivityRegionLang);
    }
}
