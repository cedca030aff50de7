/*
 * Plays and stops the radio stream from home's sound button. It checks the button icon,
 * ServiceAudioPlay's foreground notification and the shadow MediaPlayer's state. Robolectric only
 * records a started service intent, so deliver builds the service, or feeds the running one, by
 * hand. The test plays, stops with a second tap and destroys the service. It then plays again and
 * stops through the notification's Stop action.
 */
package ca.garbebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import ca.garbebex.app.myApplication.MyApplication;
import ca.garbebex.app.myApplication.SessionManager;
import ca.garbebex.app.services.ServiceAudioPlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The A1 radio button on home and ServiceAudioPlay. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Delivers the intent the app last started to a service, as the system would. */
    private ServiceController<ServiceAudioPlay> deliver(ServiceController<ServiceAudioPlay> running) {
        Intent intent = shadowOf(app).getNextStartedService();
        // A null controller means a first start, so the service is created with start id 1.
        // Otherwise the intent goes to the running instance with start id 2, as a repeat start
        // would.
        return running == null
                ? Robolectric.buildService(ServiceAudioPlay.class, intent).create().startCommand(0, 1)
                : running.withIntent(intent).startCommand(0, 2);
    }

    @Test
    public void radioButtonPlaysStreamInForegroundAndTapOrStopActionStopsIt() throws Exception {
        AppStart.startNewsServer();
        SessionManager session = new SessionManager(app);
        session.setMyRegion("toronto");
        session.setMyLang("hk");
        ActivityHome home = (ActivityHome) AppStart.followToScreen(Robolectric.buildActivity(ActivitySplashScreen.class).setup().get());
        assertTrue(AppStart.idleUntil(() -> ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter() != null, 10000));
        String stream = session.getA1RadioStream();
        // Registering media info lets the shadow player prepare this data source, with a 600000 ms
        // duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 100));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects each player the service makes, so the first one can be
        // inspected once playback starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ImageView button = home.findViewById(R.id.icon_sound);
        assertEquals(R.drawable.mute, icon(button));

        button.performClick();
        ServiceController<ServiceAudioPlay> service = deliver(null);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.garbebex_a1), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.a1_radio_player), notification.tickerText.toString());
        assertEquals(R.drawable.ic_a1, notification.getSmallIcon().getResId());
        assertEquals("Stop", notification.actions[0].title.toString());
        // Idling 200 ms covers the 100 ms preparation delay, so the player has reached STARTED.
        idle(200);
        assertEquals(DataSource.toDataSource(stream), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(service.get().isPlaying());
        assertEquals(R.drawable.on, icon(button));

        button.performClick();
        deliver(service);
        // A tap while playing sends another start to the running service, which then stops itself
        // and leaves the foreground.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        service.destroy();
        // Destroying the service releases its player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(R.drawable.mute, icon(button));

        button.performClick();
        service = deliver(null);
        idle(200);
        assertTrue(service.get().isPlaying());
        // Fires the notification's Stop action, whose intent reaches the service the same way a
        // button tap does.
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        deliver(service);
        idle(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(MyApplication.getInstance().isPlayingSound());
        assertEquals("the broadcast flips the icon back", R.drawable.mute, icon(button));
    }
}
