/*
 * Stand-in for Firebase's executors registrar (Firebase is not served on the reachable
 * registries): one shared executor of each kind, made on first use.
 */
package com.google.firebase.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class ExecutorsRegistrar {
    public static final Lazy<ExecutorService> backgroundExecutor =
            new Lazy<>(() -> Executors.newFixedThreadPool(4));
    public static final Lazy<ExecutorService> blockingExecutor = new Lazy<>(Executors::newCachedThreadPool);
    public static final Lazy<ExecutorService> lightweightExecutor =
            new Lazy<>(() -> Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()));

    /** Makes its value on the first get() and gives the same one after. */
    public static final class Lazy<T> {
        private final Supplier<T> factory;
        private T value;

        Lazy(Supplier<T> factory) {
            this.factory = factory;
        }

        public synchronized T get() {
            if (value == null) {
                value = factory.get();
            }
            return value;
        }
    }
}
