/*
 * Callback contract for application-level events: context attachment, configuration changes,
 * memory trim levels, and pause, resume and destroy.
 */
package cn.norrovia.base.callback;

import android.content.Context;
import android.content.res.Configuration;

public interface AppLifecycleListener {
    void attachContext(Context context);

    void onConfigurationChanged(Configuration newConfig);

    void onTrimMemory(int level);

    void onPause();

    void onResume();

    void onDestroy();
}
