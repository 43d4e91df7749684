package common;

import org.json.JSONArray;
import org.json.JSONObject;

/** The app's settings as the server gives them; a field that the server leaves out is null. */
public final class AppSettings {
    public final JSONObject ruleConfig;
    public final JSONArray ruleList;
    public final JSONObject parameterRules;
    public final JSONArray indexingRules;
    public final JSONArray protectedKeys;
    public final JSONArray filteredEvents;
    public final JSONArray keywords;

    /**
     * json must not be null; the opt getters give null for a missing key or a value of the wrong
     * type.
     */
    public AppSettings(JSONObject json) {
        ruleConfig = json.optJSONObject("rule_config");
        ruleList = json.optJSONArray("rule_list");
        parameterRules = json.optJSONObject("parameter_rules");
        indexingRules = json.optJSONArray("indexing_rules");
        protectedKeys = json.optJSONArray("protected_keys");
        filteredEvents = json.optJSONArray("filtered_events");
        keywords = json.optJSONArray("keywords");
    }
}
