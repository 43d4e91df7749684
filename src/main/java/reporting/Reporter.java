/*
 * Sends the errors that CrashGuard has queued to the server's "error_reports" path as one POST of
 * formatted stack traces.
 */
package reporting;

import android.util.Log;

import errors.ErrorFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import safety.CrashGuard;
import sdk.ApiRequest;
import sdk.HttpMethod;
import sdk.SdkContext;

public final class Reporter {
    public static final Reporter INSTANCE = new Reporter();

    /** Sends the errors that CrashGuard kept to the server and drops those sent. */
    public void sendReports() {
        // A snapshot is taken so that errors added during the request stay queued. Only the
        // snapshot is removed after success, and on failure every error is kept for a later call.
        List<Throwable> sent = new ArrayList<>(CrashGuard.errors);
        if (sent.isEmpty()) {
            return;
        }
        JSONArray reports = new JSONArray();
        for (Throwable error : sent) {
            reports.put(ErrorFormatter.format(error));
        }
        try {
            new ApiRequest(null, SdkContext.getApplicationId() + "/error_reports",
                    new JSONObject().put("errors", reports), HttpMethod.POST, null).execute();
            CrashGuard.errors.removeAll(sent);
        } catch (Exception e) {
            Log.w("Reporter", "Error reports not sent, they are kept", e);
        }
    }
}
