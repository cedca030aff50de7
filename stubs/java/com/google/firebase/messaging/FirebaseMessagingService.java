// Stand-in for the Firebase Cloud Messaging class
// com.google.firebase.messaging.FirebaseMessagingService: no messaging server delivers here, so
// the callbacks are only called by whoever builds a RemoteMessage (e.g. a test). All are no-ops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
