/*
 * Loads settings.json from beside this class on first use and keeps the parsed JSONObject for the
 * life of the process. The section readers find a section by id under "gbsettings" and then
 * "sections", and read its type or flags, treating an absent section as empty.
 */
package com.obvizo.v2.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's settings, read once from the settings.json document that ships beside this class.
 */
public class Settings {

    private static JSONObject sDocument;

    public static synchronized JSONObject getDocument() {
        if (sDocument == null) {
            // The name resolves relative to this class's package; unreadable or malformed JSON
            // ends in IllegalStateException with sDocument still null, so the next call tries
            // again.
            try (InputStream in = Settings.class.getResourceAsStream("settings.json")) {
                sDocument = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            catch (IOException | JSONException e) {
                throw new IllegalStateException("settings.json cannot be read", e);
            }
        }
        return sDocument;
    }

    /**
     * A section that the settings lack reads as an empty one: no type and false flags.
     */
    private static JSONObject getGbsettingsSection(String sectionId) {
        JSONObject section = getDocument().optJSONObject("gbsettings").optJSONObject("sections").optJSONObject(sectionId);
        return section != null ? section : new JSONObject();
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        String type = getGbsettingsSection(sectionId).optString("type");
        // An empty or absent type gives null; a name that matches no ModuleType constant throws
        // IllegalArgumentException from valueOf.
        return type.isEmpty() ? null : SettingsConstants.ModuleType.valueOf(type);
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return getGbsettingsSection(sectionId).optBoolean("disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return getGbsettingsSection(sectionId).optBoolean("livenobufferwhenstopped");
    }
}
