/*
 * Plays one streamed audio url as a foreground service, driven by intent actions arriving at
 * onStartCommand: start stores the url, builds a fresh MediaPlayer and posts an ongoing
 * notification with a Stop action; stop tears everything down; the isplaying action only reports
 * the current state. Playback begins asynchronously, once audio focus is granted and the player is
 * prepared, and later focus changes pause, restart or end it. State changes go out through
 * sendRadioBroadcast, which updates the MyApplication flag and sends a PLAYING_STATUS broadcast to
 * this app's package. The player, the stream url and the AudioManager are shared across these
 * callbacks.
 */
package ca.garbebex.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import ca.garbebex.app.ActivitySplashScreen;
import ca.garbebex.app.R;
import ca.garbebex.app.myApplication.MyApplication;

import java.util.List;

public class ServiceAudioPlay extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = ServiceAudioPlay.class.getSimpleName();
    /**
     * Url from the last start intent; kept so that regaining audio focus can reopen the same
     * stream.
     */
    String a1Stream = "";
    /**
     * Null whenever nothing is loaded; prepareSound releases any existing player before creating a
     * new one.
     */
    MediaPlayer mediaPlayer = null;
    AudioManager audioManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // prepareAsync inside prepareSound returns at once, so the notification and
        // startForeground follow without waiting for the stream.
        if (intent != null && intent.getAction().equals(MyApplication.ACTION_START_A1)) {
            a1Stream = intent.getStringExtra("A1Stream");
            prepareSound();
            Log.i(TAG, "Received Start Foreground Intent");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low importance and a null sound keep the player notification silent; this id
                // must match the one given to the builder below.
                String channelId = "a1_channel_id";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "a1_channel", importance);
                notificationChannel.setDescription("GarbeBex A1 Radio");
                notificationChannel.setSound(null, null);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            Intent notificationIntent = new Intent(this, ActivitySplashScreen.class);
            // Tapping the notification opens the splash screen in a cleared task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
            }
            else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            }

            // The Stop button sends ACTION_STOP_A1 back to this same service, landing in the stop
            // branch below.
            Intent stopSelf = new Intent(this.getApplicationContext(), ServiceAudioPlay.class);
            stopSelf.setAction(MyApplication.ACTION_STOP_A1);
            PendingIntent pStopSelf = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_MUTABLE);
            }
            else {
                pStopSelf = PendingIntent.getService(this, 0, stopSelf, 0);
            }
            BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_a1);
            Notification notification = new NotificationCompat.Builder(this, "a1_channel_id")
                    .setContentTitle(getText(R.string.garbebex_a1))
                    .setTicker(getText(R.string.a1_radio_player))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSmallIcon(R.drawable.ic_a1)
                    .setOngoing(true)
                    .setWhen(0)
                    .setSound(null)
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.on,
                            "Stop", pStopSelf)
                    .build();
            // Puts the service in the foreground with the ongoing notification; each
            // stopForeground(true) call removes it again.
            startForeground(152, notification);
        }
        else if (intent != null && intent.getAction().equals(MyApplication.ACTION_STOP_A1)) {
            Log.i(TAG, "Received Stop Foreground Intent");
            MyApplication.getInstance().setIsPlayingSound(false);
            sendRadioBroadcast(false);
            // stopSelf leads to onDestroy, which releases the player and abandons audio focus.
            stopForeground(true);
            stopSelf();
        }
        else if (intent != null && intent.getAction().equals("ca.garbebex.app.ServiceAudioPlay.action.isplaying")) {
            // Reports state without touching playback; a paused or missing player counts as not
            // playing.
            boolean isPlaying = isPlaying();
            MyApplication.getInstance().setIsPlayingSound(isPlaying);
            sendRadioBroadcast(isPlaying);
        }
        // When the system recreates the service it calls this with a null intent, which matches
        // none of the branches.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Releases without a status broadcast; each stopSelf call in this service is preceded by a
        // not-playing broadcast.
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (audioManager != null) audioManager.abandonAudioFocus(this);
        audioManager = null;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {

        Log.e("***********","getroot");

        // Returning null for any other package makes the media browser refuse that caller's
        // connection.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        Log.e("*********","one step before connect2");
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Regaining focus rebuilds the player from a1Stream, so a stream paused by a transient
            // loss restarts from the live source instead of resuming.
            case AudioManager.AUDIOFOCUS_GAIN:
                prepareSound();
                break;
            // Permanent loss ends playback and the whole service.
            case AudioManager.AUDIOFOCUS_LOSS:
                stopSound();
                stopForeground(true);
                stopSelf();
                break;
            // A transient loss only pauses; other focus values, such as ducking, are ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
        }
    }
    private void prepareSound(){

        if (mediaPlayer != null)
            stopSound();

        // For a url not starting with http no new player is made, so nothing plays and no playing
        // status is sent.
        if (a1Stream.trim() == "" || !a1Stream.startsWith("http")) return;

        mediaPlayer = new MediaPlayer();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        }
        else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        // A partial wake lock keeps the CPU running while the stream plays with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {

                // Playing is announced only once the stream is prepared, not when preparation
                // starts.
                sendRadioBroadcast(true);
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The MediaPlayer has moved to the Error state, must be reset!
                String whatError = String.valueOf(what);
                String extraError = String.valueOf(extra);

                // Known codes become names only for the log line; others stay numeric.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    whatError = "MEDIA_ERROR_UNKNOWN";
                } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    whatError = "MEDIA_ERROR_SERVER_DIED";
                }

                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    extraError = "MEDIA_ERROR_IO";
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    extraError = "MEDIA_ERROR_MALFORMED";
                } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    extraError = "MEDIA_ERROR_UNSUPPORTED";
                } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    extraError = "MEDIA_ERROR_TIMED_OUT";
                }
                Log.e("RadioService", "On Error Listener what - " + whatError + "; and extra - " + extraError);

                Toast toast = Toast.makeText(getApplicationContext(), "播放出錯,請稍后再試!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // The player is released and the service stopped; returning true marks the error
                // handled, so no completion callback follows.
                stopSound();
                stopForeground(true);
                stopSelf();

                return true;
            }
        });


        try {
            if (audioManager == null) audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            // Registers this service as the focus listener; if focus is denied the new player
            // never gets a source, so nothing plays and no broadcast is sent.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                mediaPlayer.setDataSource(a1Stream);
                mediaPlayer.prepareAsync();
            }

        } catch (Exception e) {
            // A failure while setting the source or preparing reports not playing and stops the
            // service.
            e.printStackTrace();
            sendRadioBroadcast(false);
            stopForeground(true);
            stopSelf();
        }

    }

    private void stopSound(){
        // Broadcasts not playing even when no player exists, and nulls the field so isPlaying
        // returns false afterwards.
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        sendRadioBroadcast(false);
        mediaPlayer = null;
    }

    public boolean isPlaying(){
        if (mediaPlayer != null){
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    private void sendRadioBroadcast(boolean isPlaying){
        // Keeps the app-wide flag and receivers in step; the broadcast goes only to this package,
        // with PLAYING_STATUS as both action and extra key.
        MyApplication.getInstance().setIsPlayingSound(isPlaying);

        Intent intent = new Intent("PLAYING_STATUS");
        intent.setPackage("ca.garbebex.app");
        intent.putExtra("PLAYING_STATUS", isPlaying);
        sendBroadcast(intent);
    }
}
