/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.tds.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the game's page in the TapTap app to update it, or its web page when no app takes it.
 */
public class TapGameUtil {

    public static void updateGameAndFailToWebInTapTap(Activity activity, String appId) {
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("taptap://taptap.com/app?app_id=" + appId));
        if (app.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(app);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.com/app/" + appId)));
        }
    }
}
