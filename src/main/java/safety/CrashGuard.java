package safety;

import android.util.Log;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Blocks a feature that failed from running again, and keeps its error for the reporter. */
public final class CrashGuard {
    /**
     * Concurrent collections, so checks and reports from any thread need no lock.
     */
    public static final Set<Object> blocked = ConcurrentHashMap.newKeySet();
    public static final Queue<Throwable> errors = new ConcurrentLinkedQueue<>();

    public static boolean isBlocked(Object feature) {
        return blocked.contains(feature);
    }

    /**
     * A feature reported twice keeps both errors but one block entry.
     */
    public static void report(Throwable error, Object feature) {
        Log.e("CrashGuard", "Blocked after an error: " + feature, error);
        errors.add(error);
        blocked.add(feature);
    }
}
