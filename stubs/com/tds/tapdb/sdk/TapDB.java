/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

/**
 * TapDB analytics: it only logs what it is told.
 */
public class TapDB {

    public static void init(Context context, String clientId, String channel, String version, boolean flag) {
        Log.i("TapDB", "init:" + clientId + ";" + channel);
    }

    public static void setUser(String userId) {
        Log.i("TapDB", "setUser:" + userId);
    }
}
