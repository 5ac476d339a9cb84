/*
 * Holds the custom URL scheme that the app's deep links begin with.
 */
package com.obvizo.v2;

public class CommonConstants {

    public static final String DEEP_LINKING_CUSTOM_SCHEME = "com.obvizo.app147://";
}
