/*
 * Drives the app from its splash screen with Robolectric against the local news server started in
 * setUp, and checks what launching saves and where it lands. A fresh start stops at the region and
 * language picker, with the server's config stored in SessionManager. Picking a region and then a
 * language subscribes the push topic and restarts into home. A server that fails still reaches
 * home when a choice is already saved. Each test builds its own SessionManager on the application
 * context, so it reads back what the app wrote.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ca.garbebex.app.myApplication.AppConst;
import ca.garbebex.app.myApplication.SessionManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, and the region and language picker. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        AppStart.startNewsServer();
        // Cleared so that the exact topic set asserted later holds only what this test subscribed.
        FirebaseMessaging.getInstance().clearSubscribedTopics();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    private Activity launch() throws Exception {
        return AppStart.followToScreen(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());
    }

    @Test
    public void freshStartSavesConfigAndShowsPicker() throws Exception {
        assertTrue(launch() instanceof ActivityRegionLang);
        assertEquals(6, session.getFeeds().size());
        assertEquals(AppConst.getServerBase() + "/", session.getFeeds().get(0).getSource_mapping().get("print"));
        assertTrue(session.getA1RadioStream().startsWith(AppConst.getServerBase()));
        assertTrue(session.isGoogleSDKEnabled());
    }

    @Test
    public void pickingRegionThenLanguageSubscribesAndRestartsIntoHome() throws Exception {
        Activity picker = launch();
        picker.findViewById(R.id.torCity).performClick();
        // The topic check polls with a 5000 ms limit instead of asserting right after the click.
        assertTrue(AppStart.idleUntil(() -> FirebaseMessaging.getInstance().getSubscribedTopics().contains("toronto"), 5000));
        // A region alone leaves the picker open; the language tap below is what finishes it.
        assertFalse("one choice is not enough to restart", picker.isFinishing());

        picker.findViewById(R.id.langHK).performClick();
        assertEquals("toronto", session.getMyRegion());
        assertEquals("hk", session.getMyLang());
        assertTrue(picker.isFinishing());
        Activity next = AppStart.nextStartedActivity(5000);
        assertTrue(next instanceof ActivitySplashScreen);
        assertTrue(AppStart.followToScreen(next) instanceof ActivityHome);

        // Later, from system settings: another region moves the push topic.
        Activity again = Robolectric.buildActivity(ActivityRegionLang.class).setup().get();
        again.findViewById(R.id.vanCity).performClick();
        assertTrue(AppStart.idleUntil(() -> FirebaseMessaging.getInstance().getSubscribedTopics().contains("vancouver"), 5000));
        // The set must be exactly this one topic, so the earlier "toronto" topic has to be
        // dropped, not just "vancouver" added.
        assertEquals(new LinkedHashSet<>(Arrays.asList("vancouver")), FirebaseMessaging.getInstance().getSubscribedTopics());
        assertTrue("language already set: restart", again.isFinishing());
    }

    @Test
    public void serverDownShowsToastAndGoesOnWithSavedChoice() throws Exception {
        session.setMyRegion("calgary");
        session.setMyLang("cn");
        // The property is restored in finally, so later tests reach the local server again
        // whatever this one does.
        String saved = System.getProperty(AppConst.SERVER_PROPERTY);
        // The test expects this address to fail, which drives the network toast while the saved
        // region and language still lead to home.
        System.setProperty(AppConst.SERVER_PROPERTY, "http://127.0.0.1:9");
        try {
            assertTrue(launch() instanceof ActivityHome);
            assertEquals("Network issue found!", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty(AppConst.SERVER_PROPERTY, saved);
        }
    }
}
