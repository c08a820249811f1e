/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.tds.common.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Updating the game through TapTap: it only logs the app id it was asked to update.
 */
public class TapGameUtil {

    public static void updateGameAndFailToWebInTapTap(Activity activity, String appId) {
        Log.i("TapGameUtil", "update:" + appId);
    }
}
