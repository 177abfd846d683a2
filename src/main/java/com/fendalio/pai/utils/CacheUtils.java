/*
 * Stores the square and support caches through ConfigService and reads them back. Each save also
 * stores the current wall-clock millis under a matching timestamp key, so callers can tell how old
 * a cache is.
 */
package com.fendalio.pai.utils;

public class CacheUtils {
    public static void saveSquareCache(String data) {
        ConfigService.getInstance().putString(ConfigEntry.SQUARE_CACHE, data, true);
        ConfigService.getInstance().putLong(ConfigEntry.SQUARE_UPDATE_LASTTIME, System.currentTimeMillis(), true);
    }

    public static String getSquareCache() {
        // Passes "{}" as the fallback value for when nothing has been saved.
        return ConfigService.getInstance().getString(ConfigEntry.SQUARE_CACHE, "{}");
    }

    public static void saveSupportCache(String data) {
        ConfigService.getInstance().putString(ConfigEntry.SUPPORT_CACHE, data, true);
        ConfigService.getInstance().putLong(ConfigEntry.SUPPORT_UPDATE_LASTTIME, System.currentTimeMillis(), true);
    }

    public static String getSupportCache() {
        return ConfigService.getInstance().getString(ConfigEntry.SUPPORT_CACHE, "{}");
    }
}
