package filters;

import common.AppSettings;
import common.AppSettingsManager;
import common.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkContext;

public final class ParameterFilter {
    public static final ParameterFilter INSTANCE = new ParameterFilter();

    public static volatile boolean enabled;

    /** The parameters that are dropped. */
    public static volatile HashSet<String> items;

    /** The parameters that are renamed, by their names. */
    public static volatile HashMap<String, String> mappings;

    /**
     * Loads the rules from the app settings' "parameter_rules", which holds both "items" and
     * "mappings"; without settings they stay, and a rule without both parts throws.
     */
    public void initialize() throws JSONException {
        AppSettings settings = AppSettingsManager.querySettings(SdkContext.getApplicationId(), false);
        if (settings == null || settings.parameterRules == null) {
            return;
        }
        // getJSONArray and getJSONObject throw JSONException when a part is missing, before any
        // field changes.
        HashSet<String> loadedItems = Utils.toHashSet(settings.parameterRules.getJSONArray("items"));
        JSONObject rules = settings.parameterRules.getJSONObject("mappings");
        HashMap<String, String> loadedMappings = new HashMap<>();
        for (Iterator<String> names = rules.keys(); names.hasNext(); ) {
            String name = names.next();
            loadedMappings.put(name, rules.getString(name));
        }
        // Both fields are set only after the whole rule parsed, so a load that throws leaves the
        // old pair in place.
        items = loadedItems;
        mappings = loadedMappings;
    }
}
