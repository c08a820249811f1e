/*
 * Stand-in for the Pangle ad SDK (TTAdSdk), which cannot be had here: only the members the
 * project calls, doing plain work from their input and calling back on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A splash ad: shown in a container it fills it with a view naming the code id, reports the show,
 * plays for PLAY_MS and closes; a click on the view is a click on the ad.
 */
public class CSJSplashAd {
    public static final long PLAY_MS = 5000;
    private final Context context;
    private final AdSlot slot;
    private SplashAdListener listener;

    CSJSplashAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /**
     * Fixed at 3 for every ad, where the SDK reports the loaded ad's own type.
     */
    public int getInteractionType() {
        return 3;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showSplashView(ViewGroup container) {
        final SplashAdListener l = listener;
        TextView view = new TextView(context);
        view.setText("SPLASH " + slot.getCodeId());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0xc0, 0x39, 0x2b));
        view.setOnClickListener(v -> l.onSplashAdClick(this));
        container.addView(view, new ViewGroup.LayoutParams(-1, -1));
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> l.onSplashAdShow(this));
        main.postDelayed(() -> l.onSplashAdClose(this, 1), PLAY_MS);
    }
}
