package common;

import java.util.HashSet;

import org.json.JSONArray;

import sdk.SdkContext;

public final class Utils {
    /** Runs the task off the calling thread, on the SDK's executor. */
    public static void runInBackground(Runnable task) {
        // The executor has one thread, so tasks run one at a time in order.
        SdkContext.getExecutor().execute(task);
    }

    /** The array's entries as strings; null for null. */
    public static HashSet<String> toHashSet(JSONArray array) {
        if (array == null) {
            return null;
        }
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            // Non-string entries become their text; duplicates collapse into one.
            set.add(array.optString(i));
        }
        return set;
    }
}
