package privacy;

import common.AppSettings;
import common.AppSettingsManager;
import common.Utils;

import java.util.HashSet;

import sdk.SdkContext;

public final class DataGuard {
    public static final DataGuard INSTANCE = new DataGuard();

    public static volatile boolean enabled;

    /** The keys whose data is guarded. */
    public static volatile HashSet<String> protectedKeys;

    /** Loads the guarded keys from the app settings; without settings they stay. */
    public void initialize() {
        // Uses cached settings if present; otherwise this blocks on a network fetch.
        AppSettings settings = AppSettingsManager.querySettings(SdkContext.getApplicationId(), false);
        // Without a protected_keys list the earlier set stays; null until first loaded.
        if (settings != null && settings.protectedKeys != null) {
            protectedKeys = Utils.toHashSet(settings.protectedKeys);
        }
    }
}
