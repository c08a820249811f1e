package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across launches, one SharedPreferences file per name.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(Context context, String name, String key) {
        return prefs(context, name).contains(key);
    }

    public void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).commit();
    }

    public int getInt(Context context, String name, String key, int def) {
        return prefs(context, name).getInt(key, def);
    }

    public void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).commit();
    }

    public long getLong(Context context, String name, String key, long def) {
        return prefs(context, name).getLong(key, def);
    }

    public void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).commit();
    }

    public String getString(Context context, String name, String key, String def) {
        return prefs(context, name).getString(key, def);
    }

    public void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String name, String key, boolean def) {
        return prefs(context, name).getBoolean(key, def);
    }

    public void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).commit();
    }
}
