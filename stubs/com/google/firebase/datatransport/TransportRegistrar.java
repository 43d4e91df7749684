/*
 * Plain stand-in for Firebase's transport registrar (Firebase is not served on the reachable
 * registries): it creates a stand-in of the transport service, which sends nothing.
 */
package com.google.firebase.datatransport;

import com.google.firebase.messaging.ComponentContainer;

public final class TransportRegistrar {
    public static final class TransportFactory {
    }

    public static Object createInstance(ComponentContainer container) {
        return new TransportFactory();
    }
}
