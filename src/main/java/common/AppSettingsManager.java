package common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogWriter;
import sdk.ApiRequest;
import sdk.HttpMethod;
import sdk.LogCategory;

public final class AppSettingsManager {
    /**
     * Keyed by app id; a null appId throws, as the concurrent map rejects null keys.
     */
    private static final Map<String, AppSettings> cache = new ConcurrentHashMap<>();

    /**
     * The app's settings: fetched when forced or none is cached, else the cached ones. Null when
     * none can be had.
     */
    public static AppSettings querySettings(String appId, boolean forceRequery) {
        AppSettings settings = cache.get(appId);
        if (settings != null && !forceRequery) {
            return settings;
        }
        try {
            // A blocking network request, so this must not run on the main thread.
            settings = new AppSettings(new ApiRequest(null, appId + "/app_settings", null, HttpMethod.GET, null).execute());
            cache.put(appId, settings);
        } catch (Exception e) {
            LogWriter.log(LogCategory.APP_EVENTS, "AppSettingsManager", "Settings of %s not received: %s", appId, e);
        }
        return settings;
    }
}
