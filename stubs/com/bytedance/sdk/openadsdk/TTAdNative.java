/*
 * Stand-in for the Pangle ad SDK (TTAdSdk), which cannot be had here: only the members the
 * project calls, doing plain work from their input and calling back on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Loads ads for a slot: a slot without a code id fails through the listener's error path.
 */
public class TTAdNative {
    static final int NO_CODE_ID = 1;
    static final String NO_CODE_ID_MSG = "code id is empty";
    final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    /**
     * One native ad whose texts and images name the slot's code id (the images are local files
     * of that name).
     */
    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        post(() -> {
            final String codeId = slot.getCodeId();
            if (TextUtils.isEmpty(codeId)) {
                listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
                return;
            }
            // Titles, texts and image urls here are made from the code id in this stub, unlike the
            // real SDK, which fills them from the ad it fetches from its servers.
            listener.onNativeAdLoad(Collections.singletonList(new TTNativeAd() {
                public String getTitle() {
                    return "AD " + codeId;
                }

                public String getDescription() {
                    return "native ad " + codeId;
                }

                public String getButtonText() {
                    return "open";
                }

                public String getSource() {
                    return "stand-in";
                }

                public TTImage getIcon() {
                    return new TTImage(64, 64, "file:///ad/" + codeId + "/icon.png");
                }

                public List<TTImage> getImageList() {
                    return Collections.singletonList(new TTImage(690, 388, "file:///ad/" + codeId + "/image.png"));
                }
            }));
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
            } else {
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                // In this stub both cached callbacks fire right after the load, with no video
                // downloaded; the real SDK reports caching only once the video file is stored.
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
            } else {
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }

    /**
     * Loads and renders a splash ad; the timeout is not needed here, where loads answer at once.
     */
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeoutMs) {
        // This stub ignores timeoutMs and answers at once on the main looper, while the real SDK
        // uses it to bound how long a splash load may take.
        post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onSplashLoadFail(new CSJAdError(NO_CODE_ID, NO_CODE_ID_MSG));
            } else {
                CSJSplashAd ad = new CSJSplashAd(context, slot);
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            }
        });
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(NO_CODE_ID, NO_CODE_ID_MSG);
            } else {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
            }
        });
    }
}
