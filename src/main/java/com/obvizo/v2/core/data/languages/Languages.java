/*
 * Looks up display texts by key in the "languages" object of the settings document; a key that
 * object lacks reads as an empty string, as optString gives for it.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.data.Settings;

/**
 * The app's texts, from the "languages" entry of the settings document.
 */
public class Languages {

    private static String getText(String key) {
        return Settings.getDocument().optJSONObject("languages").optString(key);
    }

    public static String getCommerceFilter() {
        return getText("commerce_filter");
    }

    /**
     * Holds "[X]" where the count of results goes.
     */
    public static String getCommerceFilterSeeResults() {
        return getText("commerce_filter_see_results");
    }

    public static String getCommerceFilterNoResults() {
        return getText("commerce_filter_no_results");
    }
}
