package logging;

import android.util.Log;

import sdk.LogCategory;

public final class LogWriter {
    /** Formats the message and writes it to the log under the tag. */
    public static void log(LogCategory category, String tag, String format, Object... args) {
        // Goes through String.format, so a literal '%' in format must be written '%%'.
        Log.d(tag, category + ": " + String.format(format, args));
    }
}
