/*
 * Robolectric test of ActivityBookmark against the local news server. It seeds recently viewed and
 * bookmarked posts through SessionManager and checks that both lists show newest first. It then
 * deletes a bookmark in edit mode and opens the one left in the detail pager.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookmarks screen. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * Reads titles from the attached child views in layout order. With at most three rows here
     * every row is attached, so this is the whole list as shown.
     */
    private static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_bookmark_title)).getText().toString());
        }
        return titles;
    }

    /**
     * A LinkedHashMap keeps the order of the indexes given, so keyed(posts, 3, 0) makes post 0 the
     * newest entry.
     */
    private static Map<String, Post> keyed(List<Post> posts, int... indexes) {
        Map<String, Post> map = new LinkedHashMap<>();
        for (int i : indexes) map.put(posts.get(i).getId(), posts.get(i));
        return map;
    }

    @Test
    public void listsNewestFirstDeletesInEditModeAndOpensPaging() throws Exception {
        AppStart.startNewsServer();
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        ArrayList<Post> posts = PostDetailTest.timelinePosts("1");
        // Seeded before the screen is built. The screen opens on recently viewed, so posts 0, 1, 2
        // show as 2, 1, 0.
        session.setMyRecentlyViewedList(keyed(posts, 0, 1, 2));
        session.setMyBookmarkList(keyed(posts, 3, 0));

        ActivityBookmark screen = Robolectric.buildActivity(ActivityBookmark.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.bookmark_recycler);
        AppStart.idleUntil(() -> list.getChildCount() == 3, 2000);
        assertEquals(Arrays.asList("Community centre extends weekend hours", "Video: Spring storm sweeps across the region",
                "City council approves downtown transit line"), shownTitles(list));

        // The bookmarks, stored as 3 then 0, show as 0 then 3.
        screen.findViewById(R.id.bookmarks_btn).performClick();
        AppStart.idleUntil(() -> list.getChildCount() == 2, 2000);
        assertEquals(Arrays.asList("City council approves downtown transit line", "Local bakery wins national award"), shownTitles(list));

        TextView edit = screen.findViewById(R.id.bookmark_edit_btn);
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        AppStart.idleUntil(() -> list.getChildAt(0).findViewById(R.id.bookmark_delete_btn).isShown(), 2000);
        list.getChildAt(0).findViewById(R.id.bookmark_delete_btn).performClick();
        AppStart.idleUntil(() -> list.getChildCount() == 1, 2000);
        assertEquals(Arrays.asList("Local bakery wins national award"), shownTitles(list));
        // Deleting the first row also removed post 0 from the stored bookmarks, leaving only post
        // 3's id.
        assertEquals(Arrays.asList("1004"), new ArrayList<>(session.getMyBookmarkList().keySet()));

        edit.performClick();
        AppStart.idleUntil(() -> !list.getChildAt(0).findViewById(R.id.bookmark_delete_btn).isShown(), 2000);
        // With edit mode off, a row tap opens the detail pager instead of deleting. The single
        // remaining bookmark sits at page 0 with its icon marked.
        list.getChildAt(0).performClick();
        ActivityPostDetailPaging paging = (ActivityPostDetailPaging) AppStart.nextStartedActivity(2000);
        assertEquals(0, ((ViewPager) paging.findViewById(R.id.post_detail_pager)).getCurrentItem());
        assertNotNull(PostDetailTest.shownDetail(paging, "Local bakery wins national award"));
        assertEquals(R.drawable.btn_bookmarked, PostDetailTest.drawableRes(paging.findViewById(R.id.bookmark_icon)));
    }
}
