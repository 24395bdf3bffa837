// Stand-in for the AdColony SDK (com.adcolony.sdk): a plain replacement with only the members this project calls; an app uses the real SDK.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    private final Map<String, Object> options = new HashMap<String, Object>();

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        return put("test_mode", enabled);
    }

    public AdColonyAppOptions setUserID(String userId) {
        return put("user_id", userId);
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        return put("gdpr_required", required);
    }

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        return put("consent_string", consent);
    }

    public synchronized Object getOption(String key) {
        return options.get(key);
    }

    synchronized AdColonyAppOptions put(String key, Object value) {
        options.put(key, value);
        return this;
    }
}
