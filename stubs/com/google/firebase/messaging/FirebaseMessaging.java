// Stand-in for Firebase com.google.firebase.messaging.FirebaseMessaging: topic subscriptions are kept in a set
// that a run can read through getTopics() (no messaging server is reached).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Unchecked here; the real one rejects invalid names.
        topics.add(topic);
    }

    /**
     * The topics subscribed so far (stand-in only).
     */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }
}
