/*
 * Holds the preference key strings: the preferences file name, plus keys for the login token, the
 * cached square and support data with their save times, and user profile fields. Each key is its
 * own prefix, a dot and this class's canonical name, so no two keys collide.
 */
package com.fendalio.pai.utils;

public class ConfigEntry {

    /**
     * The canonical class name both names the preferences file and ends every key. Renaming or
     * moving the class changes all of them, and values saved under the old names would no longer
     * be found.
     */
    private static final String TAG = ConfigEntry.class.getCanonicalName();

    /* {@link android.content.SharedPreferences} */
    public static final String SHARED_PREF_NAME = TAG;

    /* 用户信息 */
    public static final String USER_TOKEN = "USER_TOKEN." + TAG;
    public static final String SQUARE_CACHE = "SQUARE_CACHE." + TAG;
    public static final String SUPPORT_CACHE = "SUPPORT_CACHE." + TAG;
    public static final String SQUARE_UPDATE_LASTTIME = "SQUARE_UPDATE_LASTTIME." + TAG;
    public static final String SUPPORT_UPDATE_LASTTIME = "SUPPORT_UPDATE_LASTTIME." + TAG;

    public static final String VERIFY_TOKEN = "VERIFY_TOKEN." + TAG;
    public static final String USER_ID = "USER_ID." + TAG;
    public static final String USER_NAME = "USER_NAME." + TAG;
    public static final String USER_PASSWORD = "USER_PASSWORD." + TAG;

    public static final String USER_TYPE = "USER_TYPE." + TAG;

    public static final String AVATAR_URL = "AVATAR_URL." + TAG;

    public static final String BACKGROUND_URL = "BACKGROUND_URL." + TAG;

    //用户搜索历史
    public static final String SEARCH_HISTORY = "SEARCH_HISTORY." + TAG;

    //首次启动APP
    public static final String FIRST_START = "FIRST_START." + TAG;

    //用户个人信息
    public static final String USER_ALIAS = "USER_ALIAS." + TAG;

    public static final String USER_GENDER = "USER_GENDER." + TAG;

    public static final String TAGS = "TAGS." + TAG;

    public static final String RESIDENCE = "RESIDENCE." + TAG;

    public static final String DESCRIPTION = "DESCRIPTION." + TAG;

    public static final String IS_USER_MODE = "IS_USER_MODE." + TAG;
}
