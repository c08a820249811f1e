/*
 * Stand-in for the Pangle ad SDK (TTAdSdk), which cannot be had here: only the members the
 * project calls, doing plain work from their input and calling back on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen video: once shown it reports the show, plays for PLAY_MS to the end and closes.
 */
public class TTFullScreenVideoAd {
    public static final long PLAY_MS = 15000;
    /** What the project handed over, for a test acting as the user (a click on the bar). */
    public FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return 3;
    }

    public int getFullVideoAdType() {
        return 0;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Shows nothing and ignores the activity, where the SDK opens its own player.
     */
    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(l::onAdShow);
        main.postDelayed(() -> {
            l.onVideoComplete();
            l.onAdClose();
        }, PLAY_MS);
    }
}
