/*
 * A single accessor through which request code reads ApiUrls.TOOL_BASE_URL.
 */
package com.lorvaria.cleaner.net;

/** Where the app's API requests go: the tool service's base URL (ends in "/"). */
public class ApiRequestHelper {
    public static String getBaseUrl() {
        return ApiUrls.TOOL_BASE_URL;
    }
}
