/*
 * Holds enums whose constant names match values in the settings document.
 */
package com.obvizo.v2.data;

public class SettingsConstants {

    /**
     * The type of a section, as its "type" entry in the settings names it.
     */
    public enum ModuleType {
        MUSIC, LIVE
    }
}
