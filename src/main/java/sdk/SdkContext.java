package sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's settings and its background executor. The app sets the application id and the address
 * of the settings server (ending in "/"); runs and tests point the address at loopback.
 */
public final class SdkContext {
    /**
     * Null until the app sets it.
     */
    public static volatile String applicationId;
    public static volatile String serverAddress;

    /**
     * One thread: background tasks and async requests run one at a time, in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static String getApplicationId() {
        return applicationId;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
