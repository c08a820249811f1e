/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * TapTap sign-in: with a client id it succeeds, and the profile is made from the client id;
 * without one it fails through onLoginError.
 */
public class TapLoginHelper {
    private static String clientId;
    private static Profile profile;
    /** The latest callback the project handed over, for a test acting as the user (cancel). */
    public static TapLoginResultCallback callback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void init(Context context, String id) {
        clientId = id;
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    /**
     * Permissions and activity are ignored; the SDK opens TapTap or a web page to sign in.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(clientId)) {
                callback.onLoginError(new AccountGlobalError(400, "client id is empty"));
                return;
            }
            profile = new Profile("union_" + clientId, "open_" + clientId, "TapTap " + clientId,
                    "file:///taptap/" + clientId + "/avatar.png");
            callback.onLoginSuccess(new AccessToken());
        });
    }

    public static Profile getCurrentProfile() {
        return profile;
    }
}
