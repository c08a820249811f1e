/*
 * Thin wrappers over android.util.Log. The four level methods pass the caller's tag through, and
 * log() writes at info level under the fixed tag below.
 */
package cn.norrovia.base;

import android.util.Log;

import com.ZalneRix.game220.BuildConfig;

/**
 * Tagged log lines on android.util.Log.
 */
public class LogUtil {
    private static final String TAG = "NorroVia";

    /**
     * Reports the build's DEBUG flag.
     */
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
