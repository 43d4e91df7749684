/*
 * Plain stand-in for Firebase's installations registrar (Firebase is not served on the reachable
 * registries): it creates a stand-in of the installations service, which registers nothing.
 */
package com.google.firebase.installations;

import com.google.firebase.messaging.ComponentContainer;

public final class FirebaseInstallationsRegistrar {
    public static final class FirebaseInstallations {
    }

    public static Object createInstance(ComponentContainer container) {
        return new FirebaseInstallations();
    }
}
