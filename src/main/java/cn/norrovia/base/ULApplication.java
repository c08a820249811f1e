/*
 * Boots the SDK when the process starts. onCreate records the application, hooks the activity
 * lifecycle callbacks, builds the ad objects listed in the config, wires the ad and module-check
 * event listeners and starts the ULAdvMToutiao module. Work that needs an activity waits for the
 * first non-splash activity, which triggers onGameStart once. From then on the callbacks keep the
 * SDK's current activity up to date and pass resume, pause, stop and destroy to the taptap module
 * and every registered ad object.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.modulecheck.MCULAdvMToutiao;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.module.sdk.ULAdvMToutiao;
import cn.norrovia.module.sdk.ULTaptap;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

/**
 * The application class the manifest names. It starts the SDK: the modules, one ad object per
 * entry of the config array a_sdk_adv_objects, and what needs the game's first activity.
 */
public class ULApplication extends Application {
    private static final String TAG = "ULApplication";
    /**
     * Package prefix in which the class part of each ad key is resolved.
     */
    private static final String AD_PACKAGE = "cn.norrovia.module.sdk.";
    private final ULTaptap taptap = new ULTaptap();
    /**
     * Set on the first non-splash activity, so onGameStart runs only once per process.
     */
    private boolean gameStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: ULConfig reads its asset through this application, and createAdvObjects
        // below reads the config.
        NorroVia.setApplication(this);
        registerActivityLifecycleCallbacks(new GameActivityCallbacks());
        // Ad objects are created and registered, and so initialised, before their event listeners
        // are attached.
        createAdvObjects();
        AdvDispatcher.registerEvents();
        new ULAdvMToutiao().onInitModule();
        MCULManager.register(new MCULAdvMToutiao());
        MCULManager.registerEvents();
    }

    /**
     * Entries are ad keys: the class simple name, "_", the ad id (ULAdvMToutiaoBanner_945001).
     */
    private void createAdvObjects() {
        JsonArray objects = ULTool.getJsonArray(ULConfig.getConfig(), "a_sdk_adv_objects", new JsonArray());
        for (JsonValue entry : objects) {
            // Example: ULAdvMToutiaoBanner_945001 splits at the last underscore. The class is
            // cn.norrovia.module.sdk.ULAdvMToutiaoBanner and the constructor argument is 945001.
            // Because the last underscore is used, the id part cannot contain one.
            String advKey = ULTool.asString(entry, "");
            int split = advKey.lastIndexOf('_');
            // A key with no underscore throws here, as does an unknown class, a class without a
            // String constructor or one that is not a ULAdvObjectBase. The catch logs it and skips
            // only that entry.
            try {
                Class<?> type = Class.forName(AD_PACKAGE + advKey.substring(0, split));
                AdvDispatcher.register((ULAdvObjectBase) type.getConstructor(String.class).newInstance(advKey.substring(split + 1)));
            } catch (Exception e) {
                LogUtil.error(TAG, "a_sdk_adv_objects: " + advKey + ": " + e);
            }
        }
    }

    /**
     * Runs what needs an activity once the game's first activity is created.
     */
    private void onGameStart(Activity game) {
        taptap.initModule();
        AdvDispatcher.retryInit();
        // The splash is started only when an ad object for it exists.
        if (ULSplashActivity.findSplashObject() != null) {
            game.startActivity(new Intent(game, ULSplashActivity.class));
        }
    }

    /**
     * Keeps NorroViaManager.getActivity() on the game's current activity (any but the splash) and
     * forwards its life to the modules and the ad objects.
     */
    private class GameActivityCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The splash is never taken as the game's activity, so it cannot trigger onGameStart
            // or pass on lifecycle calls.
            if (activity instanceof ULSplashActivity) {
                return;
            }
            NorroViaManager.setActivity(activity);
            if (!gameStarted) {
                gameStarted = true;
                onGameStart(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof ULSplashActivity) {
                return;
            }
            // Set again on resume, so returning to an earlier activity makes it current again.
            NorroViaManager.setActivity(activity);
            taptap.onResume();
            AdvDispatcher.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof ULSplashActivity) {
                return;
            }
            taptap.onPause();
            AdvDispatcher.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof ULSplashActivity) {
                return;
            }
            taptap.onStop();
            AdvDispatcher.onStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the destruction of the current game activity releases the modules. Other
            // activities are ignored, including the splash, which is never current.
            if (activity == NorroViaManager.getActivity()) {
                taptap.onDestroy();
                AdvDispatcher.onDestroy();
            }
        }
    }
}
