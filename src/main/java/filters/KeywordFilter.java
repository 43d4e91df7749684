/*
 * Keeps the keyword set taken from the app settings' "keywords" array in static volatile fields
 * shared by all threads.
 */
package filters;

import common.AppSettings;
import common.AppSettingsManager;
import common.Utils;

import java.util.HashSet;

import sdk.SdkContext;

public final class KeywordFilter {
    public static final KeywordFilter INSTANCE = new KeywordFilter();

    public static volatile boolean enabled;

    /**
     * Starts empty rather than null, so a reader that runs before initialize sees no keywords.
     */
    public static volatile HashSet<String> keywords = new HashSet<>();

    /** Loads the keywords from the app settings; without settings they stay. */
    public void initialize() {
        AppSettings settings = AppSettingsManager.querySettings(SdkContext.getApplicationId(), false);
        if (settings != null && settings.keywords != null) {
            // toHashSet fills a new set first, and the old one is then replaced whole, so readers
            // never see a half-filled set.
            keywords = Utils.toHashSet(settings.keywords);
        }
    }
}
