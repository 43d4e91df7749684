/*
 * Stand-in for Firebase's component container (Firebase is not served on the reachable
 * registries). The component runtime, the host, implements it.
 */
package com.google.firebase.messaging;

import java.util.Set;

public interface ComponentContainer {
    /** The set of registered components of that type. */
    <T> Set<T> setOf(Class<T> type);
}
