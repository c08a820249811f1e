/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tapsdk.antiaddiction.Config;

/**
 * Anti-addiction: startup admits the player (code 500).
 */
public class AntiAddictionUIKit {
    /** What the project handed over, for a test giving another answer (9002, 1030, ...). */
    public static AntiAddictionUICallback callback;

    public static void init(Activity activity, Config config, AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
    }

    /**
     * Always answers 500 here, without the SDK's checks or dialogs.
     */
    public static void startup(Activity activity, String userIdentifier) {
        final AntiAddictionUICallback answer = callback;
        new Handler(Looper.getMainLooper()).post(() -> answer.onCallback(500, null));
    }

    /** Play time is counted from here, until leaveGame. */
    public static void enterGame() {
        Log.i("AntiAddiction", "enterGame");
    }

    public static void leaveGame() {
        Log.i("AntiAddiction", "leaveGame");
    }

    public static void exit() {
        Log.i("AntiAddiction", "exit");
    }
}
