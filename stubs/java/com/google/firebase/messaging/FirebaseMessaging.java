// Stand-in for the Firebase Cloud Messaging class com.google.firebase.messaging.FirebaseMessaging:
// no messaging server here, so topic subscriptions are kept in this process and each call returns
// an already completed Task of the real play-services-tasks library.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final String TOPICS_PREFIX = "/topics/";
    /** Topic names FCM accepts. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static FirebaseMessaging instance;

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** Fails (with IllegalArgumentException) for a topic name FCM would refuse. */
    public Task<Void> subscribeToTopic(String topic) {
        String name = normalize(topic);
        if (name == null) return invalidTopic(topic);
        synchronized (subscribedTopics) {
            subscribedTopics.add(name);
        }
        Log.i(TAG, "subscribed to topic " + name);
        return Tasks.forResult(null);
    }

    /** Unsubscribing from a topic never subscribed to succeeds and changes nothing. */
    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = normalize(topic);
        if (name == null) return invalidTopic(topic);
        synchronized (subscribedTopics) {
            subscribedTopics.remove(name);
        }
        Log.i(TAG, "unsubscribed from topic " + name);
        return Tasks.forResult(null);
    }

    /** A copy of the topics currently subscribed to, in the order they were first subscribed. */
    public Set<String> getSubscribedTopics() {
        synchronized (subscribedTopics) {
            return new LinkedHashSet<>(subscribedTopics);
        }
    }

    /** For tests: drops every subscription. */
    public void clearSubscribedTopics() {
        synchronized (subscribedTopics) {
            subscribedTopics.clear();
        }
    }

    /** The bare topic name ("/topics/x" gives "x"), or null when it is not a valid name. */
    private static String normalize(String topic) {
        if (topic == null) return null;
        String name = topic.startsWith(TOPICS_PREFIX) ? topic.substring(TOPICS_PREFIX.length()) : topic;
        return TOPIC_NAME.matcher(name).matches() ? name : null;
    }

    private static Task<Void> invalidTopic(String topic) {
        Log.w(TAG, "invalid topic name: " + topic);
        return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
    }
}
