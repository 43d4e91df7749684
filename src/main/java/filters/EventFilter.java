package filters;

import common.AppSettings;
import common.AppSettingsManager;
import common.Utils;

import java.util.HashSet;

import sdk.SdkContext;

public final class EventFilter {
    public static final EventFilter INSTANCE = new EventFilter();

    public static volatile boolean enabled;

    /** The names of the events that are filtered out. */
    public static volatile HashSet<String> events;

    /** Loads the filtered events from the app settings; without settings they stay. */
    public void initialize() {
        // Uses cached settings if present; otherwise this blocks on a network fetch.
        AppSettings settings = AppSettingsManager.querySettings(SdkContext.getApplicationId(), false);
        // Without a filtered_events list the earlier set stays; null until first loaded.
        if (settings != null && settings.filteredEvents != null) {
            events = Utils.toHashSet(settings.filteredEvents);
        }
    }
}
