package indexing;

import common.AppSettings;
import common.AppSettingsManager;

import org.json.JSONArray;

import sdk.SdkContext;

public final class Indexer {
    public static final Indexer INSTANCE = new Indexer();

    public static volatile JSONArray rules;

    /** Loads the indexing rules from the app settings; without settings the rules stay. */
    public void loadRules() {
        AppSettings settings = AppSettingsManager.querySettings(SdkContext.getApplicationId(), false);
        if (settings != null && settings.indexingRules != null) {
            // Stored as the settings hold it, so the array is shared with the cached AppSettings.
            rules = settings.indexingRules;
        }
    }
}
