package com.fendalio.pai.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendalio.pai.FendaLioApplication;

/**
 * 本地配置存储，SharedPreferences 名为 ConfigEntry.SHARED_PREF_NAME。
 * commit 为 true 时同步写入，否则 apply。
 */
public class ConfigService {

    private static ConfigService instance;

    public static synchronized ConfigService getInstance() {
        if (instance == null) {
            instance = new ConfigService();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return FendaLioApplication.getContext().getSharedPreferences(ConfigEntry.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    private void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public void putString(String key, String value, boolean commit) {
        save(getPrefs().edit().putString(key, value), commit);
    }

    public int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public void putInt(String key, int value, boolean commit) {
        save(getPrefs().edit().putInt(key, value), commit);
    }

    public boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value, boolean commit) {
        save(getPrefs().edit().putBoolean(key, value), commit);
    }

    public void putLong(String key, long value, boolean commit) {
        save(getPrefs().edit().putLong(key, value), commit);
    }

    public void putFloat(String key, float value, boolean commit) {
        save(getPrefs().edit().putFloat(key, value), commit);
    }
}
