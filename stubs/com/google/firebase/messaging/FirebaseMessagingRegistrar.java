/*
 * Plain stand-in for Firebase's messaging registrar (Firebase is not served on the reachable
 * registries): it creates a stand-in of the messaging service, which does no messaging.
 */
package com.google.firebase.messaging;

public final class FirebaseMessagingRegistrar {
    public static final class FirebaseMessaging {
    }

    public static Object createInstance(ComponentContainer container) {
        return new FirebaseMessaging();
    }
}
