package filters;

import org.json.JSONObject;

public final class ConfigFilter {
    public static final ConfigFilter INSTANCE = new ConfigFilter();

    /**
     * Volatile, so a change on one thread is seen by others.
     */
    public static volatile boolean enabled;

    /** The rule config from the app settings; null while none was ever stored. */
    public static volatile JSONObject config;
}
