package cn.norrovia.base.callback;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's life, as a module hears it.
 */
public interface SdkModuleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onLeave();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onAttachedToWindow();

    void onWindowFocusChanged(boolean hasFocus);

    void onBackPressed();
}
