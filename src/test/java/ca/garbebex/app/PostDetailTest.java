/*
 * Exercises the post detail pager and its pages against the local news server. It opens the pager
 * from a home row or straight from a post list held in the session, and checks the bookmark and
 * share buttons, analytics and audience signals, link routing inside the content web view,
 * rotation, and the full-screen image and video screens. The pager starts from what SessionManager
 * holds as the current post and post list, so openPaging writes both before building the activity.
 * The helpers read the same category JSON the app reads, wait for a resumed FragmentPostDetail
 * that shows a given title, and read Robolectric shadows for drawables and started intents. The
 * last test checks that calling Post.setPostDetail twice leaves one copy of terms, tags and DMP
 * categories.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.AppConst;
import ca.garbebex.app.myApplication.MyApplication;
import ca.garbebex.app.myApplication.SessionManager;

import com.adobe.marketing.mobile.Audience;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Post detail paging, the post detail page, full image and full video. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        AppStart.startNewsServer();
        // Signals are read from the end of the list, so they are reset to keep signals from
        // earlier tests out.
        Audience.reset();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The posts of a category's first timeline page, built from the server's JSON as the app does. */
    static ArrayList<Post> timelinePosts(String catId) throws Exception {
        // Entries in posts that have no id, such as label or banner entries, are skipped, so only
        // real posts are built.
        URL url = new URL(AppConst.getServerBase() + "/api/nec/categories/" + catId + "?lang=hk");
        JSONArray items = new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("posts");
        ArrayList<Post> posts = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).has("id")) posts.add(new Post(items.getJSONObject(i)));
        }
        return posts;
    }

    /** The resumed detail page once it shows the title loaded from the server, or null. */
    static FragmentPostDetail shownDetail(FragmentActivity activity, String title) throws Exception {
        // A one-slot array lets the polling lambda hand the found fragment back, because a lambda
        // cannot assign a local. The method returns null if no page matches within 10000 ms.
        FragmentPostDetail[] shown = new FragmentPostDetail[1];
        AppStart.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The pager keeps neighbouring pages alive, so only a resumed page that already
                // shows the title counts.
                if (f instanceof FragmentPostDetail && f.isResumed()
                        && title.contentEquals(((TextView) f.getView().findViewById(R.id.post_detail_title)).getText())) {
                    shown[0] = (FragmentPostDetail) f;
                }
            }
            return shown[0] != null;
        }, 10000);
        return shown[0];
    }

    static int drawableRes(View imageView) {
        // Icons are compared by the resource id Robolectric recorded when the drawable was
        // created, not by pixels.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View shownPostRow(View view, String id) {
        // Depth-first search for a visible view whose tag is the Post with the given id; isShown
        // skips rows that are laid out but hidden.
        if (view.isShown() && view.getTag() instanceof Post && ((Post) view.getTag()).getId().equals(id)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownPostRow(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private ActivityController<ActivityPostDetailPaging> openPaging(String postId) throws Exception {
        ArrayList<Post> posts = timelinePosts("1");
        // Marks the matching post as current and stores the whole list. The pager opens at that
        // post's index, which is 1 for post 1002 as the next test checks.
        for (Post post : posts) if (post.getId().equals(postId)) session.setCurrentPost(post);
        session.setCurrentPostList(posts);
        return Robolectric.buildActivity(ActivityPostDetailPaging.class).setup();
    }

    @Test
    public void homePostTapPagesWithBookmarkShareAndRecentlyViewed() throws Exception {
        session.setMyRegion("toronto");
        session.setMyLang("hk");
        Activity home = AppStart.followToScreen(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());
        View closeAd = home.findViewById(R.id.banner_popup_close);
        // Home shows a popup ad first, so the test waits for its close button and dismisses it
        // before looking for rows.
        assertTrue(AppStart.idleUntil(closeAd::isShown, 10000));
        closeAd.performClick();
        View[] row = new View[1];
        assertTrue(AppStart.idleUntil(() -> (row[0] = shownPostRow(home.getWindow().getDecorView(), "1001")) != null, 10000));
        row[0].performClick();

        ActivityPostDetailPaging paging = (ActivityPostDetailPaging) AppStart.nextStartedActivity(5000);
        ViewPager pager = paging.findViewById(R.id.post_detail_pager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(shownDetail(paging, "City council approves downtown transit line"));
        assertEquals("要聞", ((TextView) paging.findViewById(R.id.tv_cat_title)).getText().toString());
        // The newest audience signal and the newest tracker hit both have to come from opening
        // post 1001, which reports a screen view named ActivityPostDetail.
        assertEquals("1001", Audience.getSignals().get(Audience.getSignals().size() - 1).get("article_id"));
        List<Map<String, String>> hits = MyApplication.getInstance().getDefaultTracker().getHits();
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));
        assertEquals("ActivityPostDetail", hits.get(hits.size() - 1).get("&cd"));

        paging.findViewById(R.id.bookmark_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.saved_bm, drawableRes(dialog.findViewById(R.id.dialog_image)));
        assertEquals(R.drawable.btn_bookmarked, drawableRes(paging.findViewById(R.id.bookmark_icon)));
        // The saved-bookmark dialog closes by itself; idling the main looper for 2000 ms runs that
        // delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());

        paging.findViewById(R.id.share_icon).performClick();
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text has to end with the post's public link, built from its id and slugged
        // title.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://garbebex.ca/1001/city-council-approves-downtown-transit-line"));

        // Paging to the second post swaps the bookmark icon back to not-bookmarked, and 1002
        // becomes the last key of the recently viewed map.
        pager.setCurrentItem(1);
        assertNotNull(shownDetail(paging, "Video: Spring storm sweeps across the region"));
        assertEquals(R.drawable.btn_not_bookmarked, drawableRes(paging.findViewById(R.id.bookmark_icon)));
        Map<String, Post> viewed = session.getMyRecentlyViewedList();
        assertEquals("1002", new ArrayList<>(viewed.keySet()).get(viewed.size() - 1));

        // After a restart the saved bookmark still shows on the post.
        ActivityPostDetailPaging again = Robolectric.buildActivity(ActivityPostDetailPaging.class).setup().get();
        assertNotNull(shownDetail(again, "City council approves downtown transit line"));
        assertEquals(R.drawable.btn_bookmarked, drawableRes(again.findViewById(R.id.bookmark_icon)));
        again.findViewById(R.id.bookmark_icon).performClick();
        assertEquals(R.drawable.remove_bm, drawableRes(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image)));
        // Tapping again removes the bookmark, which shows in the remove dialog image and in an
        // empty saved list.
        assertTrue(session.getMyBookmarkList().isEmpty());
    }

    @Test
    public void detailShowsServerContentAndRoutesPhoneAndMailLinks() throws Exception {
        ActivityController<ActivityPostDetailPaging> controller = openPaging("1002");
        ActivityPostDetailPaging paging = controller.get();
        assertEquals(1, ((ViewPager) paging.findViewById(R.id.post_detail_pager)).getCurrentItem());
        FragmentPostDetail detail = shownDetail(paging, "Video: Spring storm sweeps across the region");
        assertNotNull(detail);
        View page = detail.getView();
        // Post 1002 has a video, so its video box is visible, and the web view gets the server's
        // story body through loadDataWithBaseURL.
        assertEquals(View.VISIBLE, page.findViewById(R.id.post_detail_video_box).getVisibility());
        WebView content = page.findViewById(R.id.post_detail_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Story 1002"));
        Map<String, String> signal = Audience.getSignals().get(Audience.getSignals().size() - 1);
        assertEquals("1002", signal.get("article_id"));
        assertEquals("headlines", signal.get("article_tags"));

        // The client returns true for tel: and mailto: links and turns them into dial and send-to
        // intents. An ordinary web link returns false, so the web view loads it itself.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "tel:+14165550100"));
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+14165550100", dial.getDataString());
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "mailto:news@garbebex.ca"));
        Intent mail = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:news@garbebex.ca", mail.getDataString());
        assertFalse(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://garbebex.ca/1003/x"));

        // A rotation keeps the open post's title and content.
        controller.recreate();
        FragmentPostDetail restored = shownDetail(controller.get(), "Video: Spring storm sweeps across the region");
        assertNotNull(restored);
        assertTrue(shadowOf((WebView) restored.getView().findViewById(R.id.post_detail_content))
                .getLastLoadDataWithBaseURL().data.contains("Story 1002"));
    }

    @Test
    public void imageAndVideoTapsOpenFullScreensAndYouTubeIsRefused() throws Exception {
        ActivityPostDetailPaging paging = openPaging("1002").get();
        View page = shownDetail(paging, "Video: Spring storm sweeps across the region").getView();

        page.findViewById(R.id.post_detail_image).performClick();
        ActivityFullImage image = (ActivityFullImage) AppStart.nextStartedActivity(2000);
        assertEquals(AppConst.getServerBase() + "/images/blue.png", image.getIntent().getStringExtra(ActivityFullImage.FULL_IMAGE_URL));
        ImageViewTouch touch = image.findViewById(R.id.full_image_view);
        // The image loads asynchronously, so the test polls for a drawable first and then for the
        // progress bar to be hidden.
        assertTrue("Picasso loads the image", AppStart.idleUntil(() -> touch.getDrawable() != null, 10000));
        assertTrue(AppStart.idleUntil(() -> image.findViewById(R.id.progressbar).getVisibility() == View.GONE, 2000));

        page.findViewById(R.id.post_detail_video_box).performClick();
        ActivityFullVideo video = (ActivityFullVideo) AppStart.nextStartedActivity(2000);
        VideoView videoView = video.findViewById(R.id.video_view);
        assertEquals(AppConst.getServerBase() + "/video/clip.mp4", shadowOf(videoView).getVideoURIString());
        // A direct clip URL plays and the screen stays open. An embed URL is refused with a toast,
        // and the activity finishes during setup.
        assertFalse(video.isFinishing());

        Intent youTube = new Intent(paging, ActivityFullVideo.class)
                .putExtra(ActivityFullVideo.FULL_VIDEO_URL, "https://www.youtube.com/embed/abc123");
        Activity refused = Robolectric.buildActivity(ActivityFullVideo.class, youTube).setup().get();
        assertEquals("Not support YouTube video", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void setPostDetailAgainKeepsOneCopyOfTermsTagsAndDmpCategories() throws Exception {
        JSONObject response = new JSONObject("{\"posts\":{\"post\":{\"ID\":\"7\",\"post_title\":\"T\"},"
                + "\"postAssociation\":{\"postTerms\":[{\"name\":\"Local\",\"taxonomy\":\"category\"},"
                + "{\"name\":\"city\",\"taxonomy\":\"post_tag\"}],\"dmp_category\":[\"news\"]}}}");
        Post post = new Post();
        post.setPostDetail(response);
        // The pager builds a page again for a post it showed before, and loads its detail again.
        post.setPostDetail(response);
        // Terms are joined with commas and split by taxonomy: category names go to categories and
        // post_tag names go to tags. The second call must not append them again.
        assertEquals("Local,city", post.getPostTermsInString());
        assertEquals("Local", post.getPostCategories());
        assertEquals("city", post.getPostTags());
        assertEquals("news", post.getDMP_categories());
    }
}
