// Stand-in for the Firebase Cloud Messaging class com.google.firebase.messaging.FirebaseMessaging:
// no messaging server here, so topic subscriptions are kept in this process and each call returns
// an already completed Task of the real play-services-tasks library.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";

    private static FirebaseMessaging instance;

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        Log.i(TAG, "subscribed to topic " + topic);
        return Tasks.forResult(null);
    }

    /** Unsubscribing from a topic never subscribed to succeeds and changes nothing. */
    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        subscribedTopics.remove(topic);
        Log.i(TAG, "unsubscribed from topic " + topic);
        return Tasks.forResult(null);
    }

    /** A copy of the topics currently subscribed to, in the order they were first subscribed. */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(subscribedTopics);
    }

    /** For tests: drops every subscription. */
    public synchronized void clearSubscribedTopics() {
        subscribedTopics.clear();
    }
}
