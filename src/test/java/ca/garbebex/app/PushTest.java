/*
 * Hands RemoteMessage objects straight to MyFireBaseMessagingService and checks three things: the
 * notification it posts, the intent behind a tap on it, and the topics subscribed on a new token.
 * deliver returns the first posted notification or null, so a check that expects none needs an
 * empty notification list first. The first test launches into home with a saved region and
 * language, and the later token refresh subscribes that region as a topic. The second test covers
 * how title, body and url choose the notification's text and its tap target.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import ca.garbebex.app.myApplication.SessionManager;
import ca.garbebex.app.services.MyFireBaseMessagingService;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and token refresh through MyFireBaseMessagingService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String POST_URL = "https://www.garbebex.ca/1004/local-bakery";
    private Application app;
    private SessionManager session;
    private MyFireBaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        AppStart.startNewsServer();
        FirebaseMessaging.getInstance().clearSubscribedTopics();
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        // The service is created once per test, and its callbacks are called by hand rather than
        // through Firebase delivery.
        service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
    }

    private Notification deliver(Map<String, String> data, String title, String body) {
        service.onMessageReceived(new RemoteMessage("/topics/all", data, title, body));
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns the first of all posted notifications, or null when there are none; the second
        // test clears the list before it expects none.
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void messageWithUrlNotifiesAndOpensPostAndNewTokenSubscribesTopics() throws Exception {
        session.setMyRegion("toronto");
        session.setMyLang("hk");
        AppStart.followToScreen(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());

        // A message with no data map has no url, and the service posts nothing for it.
        assertNull("no url, no notification", deliver(null, "Bakery wins", "Egg tarts"));

        Notification shown = deliver(Collections.singletonMap("url", POST_URL), "Bakery wins", "Egg tarts");
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.notification_icon_color), shown.color);
        assertEquals("Bakery wins", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Egg tarts", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sends the content intent as the system would. A url with a numeric post id opens the
        // deep link detail screen, which then loads the post from the server.
        shown.contentIntent.send();
        Activity opened = AppStart.nextStartedActivity(1000);
        assertTrue(opened instanceof ActivityDeepLinkPostDetail);
        assertEquals(POST_URL, opened.getIntent().getDataString());
        assertTrue(AppStart.idleUntil(() -> {
            TextView title = opened.findViewById(R.id.post_detail_title);
            return title != null && title.getText().toString().equals("Local bakery wins national award");
        }, 10000));

        // The new token is stored, and exactly the topics all, news and the saved region are
        // subscribed.
        service.onNewToken("token-2");
        assertEquals("token-2", session.getFirebaseToken());
        assertEquals(new LinkedHashSet<>(Arrays.asList("all", "news", "toronto")),
                FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    public void titleBodyAndUrlRules() throws Exception {
        // No title: the body becomes the title and there is no text.
        Notification shown = deliver(Collections.singletonMap("url", POST_URL), "", "Flood");
        assertEquals("Flood", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(shown.extras.getCharSequence(Notification.EXTRA_TEXT));

        // A data title replaces the notification title; a url without a numeric id opens a view intent.
        Map<String, String> data = new HashMap<>();
        data.put("url", "https://www.garbebex.ca/epaper");
        data.put("title", "Data title");
        shown = deliver(data, "Notification title", "Body");
        assertEquals("Data title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://www.garbebex.ca/epaper", tap.getDataString());
        // With no component set, the system picks a handler for the link instead of one of the
        // app's own screens.
        assertNull(tap.getComponent());
        assertTrue("no other app can change it", shadowOf(shown.contentIntent).isImmutable());

        // Neither title nor body: nothing new is posted.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertNull(deliver(Collections.singletonMap("url", POST_URL), null, null));
    }
}
