package tracking;

import java.util.UUID;

public final class SessionTracker {
    public static final SessionTracker INSTANCE = new SessionTracker();

    public static volatile boolean enabled;

    /** The session begun last; null until one has. */
    public static volatile String sessionId;

    public void start() {
        // Each start gives a new random id, replacing the previous one.
        sessionId = UUID.randomUUID().toString();
    }
}
