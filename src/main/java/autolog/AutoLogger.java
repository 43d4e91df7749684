/*
 * Holds one process-wide flag, off by default, that threads read and set atomically.
 */
package autolog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AutoLogger {
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
}
