package cloudbridge;

import logging.LogWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.ApiRequest;
import sdk.LogCategory;

/** Callback of a cloudbridge request; kind 0 keeps the cloudbridge settings of the response. */
public final class SettingsCallback implements ApiRequest.Callback {
    /** The cloudbridge settings of the last response that had them. */
    public static volatile JSONObject settings;

    public final int kind;

    public SettingsCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCompleted(JSONObject response, Exception error) {
        // Other kinds complete without touching the settings.
        if (kind != 0) {
            return;
        }
        JSONArray data = response == null ? null : response.optJSONArray("data");
        // An error, a missing response or an empty data array keeps the settings from before.
        if (error != null || data == null || data.length() == 0) {
            LogWriter.log(LogCategory.APP_EVENTS, "SettingsCallback",
                    "No cloudbridge settings received, the earlier ones are kept: %s", error);
            return;
        }
        // Only the first entry counts; a non-object there stores null.
        settings = data.optJSONObject(0);
    }
}
