package capture;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EventCapture {
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    /** When capture began, in milliseconds; 0 until it has. */
    public static volatile long startedAt;

    /**
     * Each call moves startedAt to now; enabled is left as it is.
     */
    public static void start() {
        startedAt = System.currentTimeMillis();
    }
}
