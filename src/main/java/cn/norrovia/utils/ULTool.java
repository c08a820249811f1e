/*
 * Lenient lookups into the app config from ULConfig and into minimal-json objects, plus small
 * helpers for toasts, tip dialogs, screen metrics and the package version. The config getters
 * delegate to the JSON getters, which check a value's kind before converting it and so don't throw
 * for a wrong type. Except for showToast, the helpers read the activity's resources or package
 * manager directly and need a non-null activity.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import cn.norrovia.base.ULConfig;

/**
 * Config and JSON getters with defaults: a missing key, a null object or a value of another type
 * gives the default.
 */
public class ULTool {

    public static String getConfigString(String key, String def) {
        return optString(ULConfig.getConfig(), key, def);
    }

    public static int getConfigInt(String key, int def) {
        return getJsonInt(ULConfig.getConfig(), key, def);
    }

    public static JsonObject getConfigJsonObject(String key, JsonObject def) {
        return optJsonObject(ULConfig.getConfig(), key, def);
    }

    public static String optString(JsonObject json, String key, String def) {
        return json == null ? def : asString(json.get(key), def);
    }

    public static JsonObject optJsonObject(JsonObject json, String key, JsonObject def) {
        return json == null ? def : asJsonObject(json.get(key), def);
    }

    /**
     * A number, or a string holding one.
     */
    public static int getJsonInt(JsonObject json, String key, int def) {
        // A string such as " 42 " is trimmed and parsed to 42. A RuntimeException from either
        // conversion, such as parsing "4x", is swallowed and ends in def.
        JsonValue value = json == null ? null : json.get(key);
        try {
            if (value != null && value.isNumber()) {
                return value.asInt();
            }
            if (value != null && value.isString()) {
                return Integer.parseInt(value.asString().trim());
            }
        } catch (RuntimeException ignored) {
        }
        return def;
    }

    /**
     * A boolean, or a string holding one.
     */
    public static boolean optBoolean(JsonObject json, String key, boolean def) {
        JsonValue value = json == null ? null : json.get(key);
        if (value != null && value.isBoolean()) {
            return value.asBoolean();
        }
        // Boolean.parseBoolean is true only for "true", in any letter case, so strings such as
        // "yes" or "1" give false rather than def. Types other than boolean and string give def.
        return value != null && value.isString() ? Boolean.parseBoolean(value.asString()) : def;
    }

    public static JsonArray getJsonArray(JsonObject json, String key, JsonArray def) {
        JsonValue value = json == null ? null : json.get(key);
        return value != null && value.isArray() ? value.asArray() : def;
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static String asString(JsonValue value, String def) {
        return value != null && value.isString() ? value.asString() : def;
    }

    public static JsonObject asJsonObject(JsonValue value, JsonObject def) {
        return value != null && value.isObject() ? value.asObject() : def;
    }

    public static void showToast(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        // A Toast is made on the UI thread, so the work is posted there and callers on worker
        // threads can use this method. The call returns before the toast shows.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A dialog with a title, a message and an OK button that closes it.
     */
    public static void showTip(Activity activity, String title, String msg) {
        // With no listener, the button only dismisses the dialog. Unlike DialogHelper's dialogs,
        // this one can also be cancelled with Back.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }

    public static int getScreenWidth(Activity activity) {
        // DisplayMetrics give physical pixels for the current orientation, so width and height
        // swap when the device rotates.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float px2dp(Activity activity, int px) {
        // Divides by the density scale: 300 px at density 2.0 gives 150.0 dp.
        return px / activity.getResources().getDisplayMetrics().density;
    }

    public static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 here and "" in getVersionName are returned when the package manager can't find the
            // app's own package.
            return 0;
        }
    }

    public static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
