/*
 * Receives Firebase Cloud Messaging pushes, turns each one into a tappable system notification,
 * and keeps topic subscriptions current when the token changes. onMessageReceived merges the
 * notification block with the data payload keys url, image and title, picks a title and text, and
 * hands off to sendNotification only when both a title and a url exist. sendNotification sends the
 * url either to the in-app post detail screen or to a generic view intent, may attach a picture
 * downloaded by getBitmapFromUrl, and posts it under a fixed id. onNewToken stores the token
 * through SessionManager and subscribes to the default topics plus the saved region.
 */
package ca.garbebex.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ca.garbebex.app.ActivityDeepLinkPostDetail;
import ca.garbebex.app.R;
import ca.garbebex.app.classes.MyUtility;
import ca.garbebex.app.models.Post;
import ca.garbebex.app.myApplication.AppConst;
import ca.garbebex.app.myApplication.SessionManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFireBaseMessagingService.class.getSimpleName();

    /**
     * Fixed notification id, so each new push replaces any notification from this service still on
     * screen instead of stacking.
     */
    private int notificationId = 11;
    private int requestCode = 10;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // Start as empty strings so the isEmpty checks below work when the message carries no
        // notification block.
        String notificationTitle = "";
        String notificationBody = "";
        if (remoteMessage.getNotification() != null){
            notificationTitle = remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle(): "";
            notificationBody = remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody(): "";

            Log.e(TAG, "notification Body: " + notificationBody);
            Log.e(TAG, "notification Title: " + notificationTitle);
        }

        // Default to empty: without a url key the message is dropped below, and without an image
        // key no picture is fetched.
        String payloadUrl = "";
        String payloadImage = "";
        if(remoteMessage.getData().size() > 0){
            Log.e(TAG, "data payload: " + remoteMessage.getData());
            if(remoteMessage.getData().containsKey("url")){
                payloadUrl = remoteMessage.getData().get("url");
                Log.e(TAG, "data url: " + payloadUrl);
            }
            if(remoteMessage.getData().containsKey("image")){
                payloadImage = remoteMessage.getData().get("image");
                Log.e(TAG, "data image: " + payloadImage);
            }
            // a title in the data payload replaces the notification title
            if(remoteMessage.getData().containsKey("title")){
                notificationTitle = remoteMessage.getData().get("title");
                Log.e(TAG, "data title: " + notificationTitle);
            }
        }

        String title;
        String desc = "";

        // A present title is kept with the body as its text; only when the title is empty but the
        // body is not is the body promoted to title with no text. Example: title "" and body "New
        // article" give title "New article" and desc "".
        if (!notificationTitle.isEmpty() || notificationBody.isEmpty()){
            title = notificationTitle;
            desc = notificationBody;
        }
        else {
            title = notificationBody;
        }

        // Both a title and a non-empty url are required; a push without url, or with title and
        // body both empty, is only logged.
        if (!title.isEmpty() && payloadUrl != null && !payloadUrl.isEmpty()){
            sendNotification(title, desc, payloadUrl, payloadImage);
        }
        else {
            Log.e(TAG, "empty title or url");
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed fire base token");
        // The token is stored before any subscription starts, so the saved value is current even
        // if subscribing fails.
        SessionManager sessionManager = new SessionManager(this);
        sessionManager.setFirebaseToken(token);

        ArrayList<String> topics = AppConst.getDefaultFirebaseTopics();

        // An empty region adds no topic, leaving only the defaults.
        String region = sessionManager.getMyRegion();
        if(!region.isEmpty()) topics.add(region);

        // Each subscription completes asynchronously; the listener only logs success or failure
        // per topic.
        for(final String topic : topics){
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String msg = "topic " + topic + " success.";
                            if (!task.isSuccessful()) {
                                msg = "topic " + topic + " failed.";
                            }
                            Log.d("Firebase subscribe", msg);
                        }
                    });
        }
    }

    @Override
    public void onDeletedMessages() {
        Log.e(TAG, "onDeletedMessages");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param desc FCM message description received.
     * @param articleUrl FCM message url received.
     * @param image FCM message image url received.
     */
    private void sendNotification(String title, String desc, String articleUrl, String image) {

        Intent intent;
        PendingIntent pendingIntent;

        // Post derives an id from the url; a numeric id means the app can show the article itself,
        // so the detail activity gets the url as its data. Any other url goes to ACTION_VIEW and
        // the system picks a handler.
        Post post = new Post(articleUrl);
        if (MyUtility.isNumber(post.getId())){
            Log.e(TAG, "article id - " + post.getId());

            intent = new Intent(MyFireBaseMessagingService.this, ActivityDeepLinkPostDetail.class);
            intent.setData(Uri.parse(articleUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(articleUrl));
        }

        // From Android 12 a PendingIntent must declare mutability or creation throws; it is
        // immutable, so no other app can change the wrapped intent. Older versions use
        // FLAG_ONE_SHOT, so the tap fires once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getResources().getString(R.string.default_notification_channel_id);
        int color = getResources().getColor(R.color.notification_icon_color);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(color)
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Text is set only when present, so a title-only notification shows no empty second line.
        if (!desc.isEmpty())
            notificationBuilder.setContentText(desc);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this for every message is allowed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            // The picture is fetched only on Oreo and later and only for urls starting with http;
            // the empty default skips it, and a failed download leaves a plain notification.
            if (image.startsWith("http")){
                Bitmap bitmap = getBitmapFromUrl(image);
                if (bitmap != null){
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap));
                }
            }
        }

        if (notificationManager != null)
            notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Downloads and decodes synchronously, closing the stream and the connection either way.
     * Returns null on any exception or when the data does not decode as an image.
     */
    public Bitmap getBitmapFromUrl(String imageUrl){
        // Declared outside the try so the finally block can disconnect even when reading or
        // decoding throws.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for data that is not an image, which the caller treats
                // like a failed download.
                return BitmapFactory.decodeStream(input);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
