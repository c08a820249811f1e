package cn.norrovia.launch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;

/**
 * The splash screen over the game's first activity: it shows the configured splash ad once and
 * goes back to the game when the ad is finished, or when no ad has shown in time.
 */
public class ULSplashActivity extends Activity {
    /**
     * How long the splash waits for an ad to show before going back to the game.
     */
    static final long SHOW_TIMEOUT_MS = 5000;
    public static ULSplashActivity instance;
    private static boolean advShown;
    private static boolean splashPaused;

    /**
     * The first ad object of type splash, or null.
     */
    public static ULAdvObjectBase findSplashObject() {
        for (ArrayList<ULAdvObjectBase> list : AdvDispatcher.advObjectMap.values()) {
            for (ULAdvObjectBase obj : list) {
                if (AdvEventHelper.AdvType.splash.name().equals(obj.getAdvType())) {
                    return obj;
                }
            }
        }
        return null;
    }

    public static void setAdvShown(boolean shown) {
        advShown = shown;
    }

    public static boolean isSplashPaused() {
        return splashPaused;
    }

    public static void setSplashFinished(boolean finished) {
        if (finished && instance != null) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        advShown = false;
        setContentView(new FrameLayout(this));
        ULAdvObjectBase splash = findSplashObject();
        if (splash != null) {
            splash.showAdv(new JsonObject());
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!advShown) {
                    finish();
                }
            }
        }, SHOW_TIMEOUT_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        splashPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
