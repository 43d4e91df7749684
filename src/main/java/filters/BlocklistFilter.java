package filters;

import java.util.HashSet;

public final class BlocklistFilter {
    public static final BlocklistFilter INSTANCE = new BlocklistFilter();

    /**
     * Volatile, so a change on one thread is seen by others.
     */
    public static volatile boolean enabled;

    /** The blocked items from the app settings' rule list. */
    public static volatile HashSet<String> blockedItems;
}
