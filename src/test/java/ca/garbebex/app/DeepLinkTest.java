/*
 * Robolectric test of ActivityDeepLinkPostDetail. After the splash has run against the local news
 * server, it opens links as ACTION_VIEW intents. It checks the post shown, the recently viewed and
 * bookmark entries saved, the shared link, and the hand-off to ActivityWebView.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import ca.garbebex.app.myApplication.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links to a post, through the feeds the splash saved, and to the web view. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static Activity open(String link) {
        // setup drives the activity through create, start and resume, so the link is handled
        // before this returns.
        return Robolectric.buildActivity(ActivityDeepLinkPostDetail.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void siteAndSourceLinksShowThePostAndOtherLinksOpenTheWebView() throws Exception {
        AppStart.startNewsServer();
        AppStart.followToScreen(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

        ActivityDeepLinkPostDetail site = (ActivityDeepLinkPostDetail) open("https://garbebex.ca/1004/local-bakery?variant=zh-hk&appedition=toronto");
        assertNotNull(PostDetailTest.shownDetail(site, "Local bakery wins national award"));
        // The first key is the oldest entry in insertion order; this checks the opened post was
        // recorded.
        assertEquals("1004", session.getMyRecentlyViewedList().keySet().iterator().next());
        site.findViewById(R.id.single_post_bookmark_icon).performClick();
        // The bookmark tap writes to the same preferences file this test reads.
        assertTrue(session.getMyBookmarkList().containsKey("1004"));
        assertEquals(R.drawable.btn_bookmarked, PostDetailTest.drawableRes(site.findViewById(R.id.single_post_bookmark_icon)));
        site.findViewById(R.id.single_post_share_icon).performClick();
        Intent chooser = PostDetailTest.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text ends with the post's full link, not the shorter slug the screen was
        // opened with.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://garbebex.ca/1004/local-bakery-wins-national-award"));

        ActivityDeepLinkPostDetail source = (ActivityDeepLinkPostDetail) open("https://ext.example/x/toronto_hk_print/3/3001");
        assertNotNull(PostDetailTest.shownDetail(source, "Bank of Canada holds interest rate"));

        // A link with no post finishes this screen, and the next started activity loads the same
        // URL unchanged.
        Activity other = open("https://garbebex.ca/epaper");
        assertTrue(other.isFinishing());
        ActivityWebView web = (ActivityWebView) AppStart.nextStartedActivity(2000);
        assertFalse(web.isFinishing());
        assertEquals("https://garbebex.ca/epaper", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
