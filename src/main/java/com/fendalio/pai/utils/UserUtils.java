/*
 * Keeps the signed-in user's session and profile fields in the shared ConfigService store, using
 * one ConfigEntry key per field. Save methods write values and getters read them back, with "" for
 * strings never saved or saved empty. Login state is taken only from whether the stored user token
 * is non-empty, so saveToken is what turns isLogin and the prompt in CheckLoginStates on or off. A
 * helper also checks whether a given service class is currently running.
 */
package com.fendalio.pai.utils;

import static com.fendalio.pai.utils.ConfigEntry.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UserUtils {
    /**
     * A user counts as logged in when the saved token has at least one character; an unsaved or
     * empty token reads as "" and gives false.
     */
    public static boolean isLogin() {
        return ConfigService.getInstance().getString(USER_TOKEN, "").length() > 0;
    }

    /**
     * Does nothing when isLogin is true; otherwise it shows a two-button prompt on the given
     * activity, so the activity must be able to host a dialog and the call must come from the UI
     * thread.
     */
    public static void CheckLoginStates(final Activity activity) {
        if (!isLogin()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("您还未登录旅拍");
            builder.setPositiveButton(
                    "去登录",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Hands navigation to ViewUtils; this method does not wait for or
                            // check the login result, so callers should check isLogin again later.
                            ViewUtils.showLoginActivity(activity);
                        }
                    });
            builder.setNegativeButton("一会再来", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                }
            });
            // Create and show the AlertDialog
            builder.show();
        }
    }

    public static void saveVerifyToken(String data) {
        ConfigService.getInstance().putString(VERIFY_TOKEN, data, true);
    }

    public static void saveToken(String data) {
        ConfigService.getInstance().putString(USER_TOKEN, data, true);
    }

    public static void saveUserId(String data) {
        ConfigService.getInstance().putString(USER_ID, data, true);
    }

    public static void saveUserName(String data) {
        ConfigService.getInstance().putString(USER_NAME, data, true);
    }

    public static void savePasswd(String data) {
        ConfigService.getInstance().putString(USER_PASSWORD, data, true);
    }

    public static void saveUserAlias(String data) {
        ConfigService.getInstance().putString(USER_ALIAS, data, true);
    }

    /**
     * Gender is stored as an int, not a string like the other profile fields, so it must be read
     * back with getGender.
     */
    public static void saveGender(int data) {
        ConfigService.getInstance().putInt(USER_GENDER, data, true);
    }

    public static void saveAvatarUrl(String data) {
        ConfigService.getInstance().putString(AVATAR_URL, data, true);
    }

    public static void saveBackgroundUrl(String data) {
        ConfigService.getInstance().putString(BACKGROUND_URL, data, true);
    }

    public static void saveTags(String data) {
        ConfigService.getInstance().putString(TAGS, data, true);
    }

    public static void saveResidence(String data) {
        ConfigService.getInstance().putString(RESIDENCE, data, true);
    }

    public static void saveDescription(String data) {
        ConfigService.getInstance().putString(DESCRIPTION, data, true);
    }

    public static void saveSearchHistory(String data) {
        ConfigService.getInstance().putString(SEARCH_HISTORY, data, true);
    }

    public static void saveUserType(String data) {
        ConfigService.getInstance().putString(USER_TYPE, data, true);
    }


    /**
     * The boolean is passed straight to putBoolean, so a caller must not pass a null Boolean.
     */
    public static void setisUserMode(Boolean b) {
        ConfigService.getInstance().putBoolean(IS_USER_MODE, b, true);
    }


    /**
     * Reads the stored id and returns it when non-empty, else "". The same pattern is used by
     * every string getter below.
     */
    public static String getUserId() {
        return ConfigService.getInstance().getString(USER_ID, "").length() > 0 ? ConfigService.getInstance().getString(USER_ID,"") : "";
    }


    public static String getToken() {
        return ConfigService.getInstance().getString(USER_TOKEN, "").length() > 0 ? ConfigService.getInstance().getString(USER_TOKEN,"") : "";
    }

    public static String getVerifyToken() {
        return ConfigService.getInstance().getString(VERIFY_TOKEN, "").length() > 0 ? ConfigService.getInstance().getString(VERIFY_TOKEN,"") : "";
    }

    public static String getUserAlias() {
        return ConfigService.getInstance().getString(USER_ALIAS, "").length() > 0 ? ConfigService.getInstance().getString(USER_ALIAS,"") : "";
    }

    /**
     * Returns 0 when no gender has been saved.
     */
    public static int getGender() {
        return ConfigService.getInstance().getInt(USER_GENDER, 0);
    }

    public static String getUserName() {
        return ConfigService.getInstance().getString(USER_NAME, "").length() > 0 ? ConfigService.getInstance().getString(USER_NAME,"") : "";
    }

    public static String getPasswd() {
        return ConfigService.getInstance().getString(USER_PASSWORD, "").length() > 0 ? ConfigService.getInstance().getString(USER_PASSWORD,"") : "";
    }

    public static String getAvatarUrl() {
        return ConfigService.getInstance().getString(AVATAR_URL, "").length() > 0 ? ConfigService.getInstance().getString(AVATAR_URL,"") : "";
    }

    public static String getBackgroundUrl() {
        return ConfigService.getInstance().getString(BACKGROUND_URL, "").length() > 0 ? ConfigService.getInstance().getString(BACKGROUND_URL,"") : "";
    }

    public static String getTags() {
        return ConfigService.getInstance().getString(TAGS, "").length() > 0 ? ConfigService.getInstance().getString(TAGS,"") : "";
    }

    public static String getResidence() {
        return ConfigService.getInstance().getString(RESIDENCE, "").length() > 0 ? ConfigService.getInstance().getString(RESIDENCE,"") : "";
    }

    public static String getDescription() {
        return ConfigService.getInstance().getString(DESCRIPTION, "").length() > 0 ? ConfigService.getInstance().getString(DESCRIPTION,"") : "";
    }

    public static String getSearchHistory() {
        return ConfigService.getInstance().getString(SEARCH_HISTORY, "").length() > 0 ? ConfigService.getInstance().getString(SEARCH_HISTORY,"") : "";
    }

    /**
     * Collapses the stored type string into two codes: "" or "default" gives 0, and any other
     * value, such as "photographer", gives 1.
     */
    public static int getUserType() {
        return ConfigService.getInstance().getString(USER_TYPE, "").length() > 0
                && !ConfigService.getInstance().getString(USER_TYPE,"").equals("default") ?
                1 : 0;
    }

    /**
     * True only when getUserType returns 1, so any non-empty type other than "default" counts.
     */
    public static boolean isPhotographer() {
        return getUserType() == 1;
    }

    /**
     * Defaults to true while FIRST_START has never been written, so a fresh install reports a
     * first start.
     */
    public static boolean isFirstStart() {
        return ConfigService.getInstance().getBoolean(FIRST_START, true);
    }

    /**
     * Defaults to true until setisUserMode stores a value.
     */
    public static boolean isUserMode() {
        return ConfigService.getInstance().getBoolean(IS_USER_MODE, true);
    }

    /**
     * Matches by fully qualified class name against the services the ActivityManager reports.
     */
    public static boolean isMyServiceRunning(Context c, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped number of entries.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        // Reached when no reported service has the requested class name, including when the list
        // is empty.
        return false;
    }
}
