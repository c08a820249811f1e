/*
 * Stand-in for the Pangle ad SDK (TTAdSdk), which cannot be had here: only the members the
 * project calls, doing plain work from their input and calling back on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A template ad: render() makes its view, a box of the slot's size naming the code id; a click on
 * the view is the user's click on the ad.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener interactionListener;
    /** What the project handed over for the user's dislike, for a test acting as the user. */
    public TTAdDislike.DislikeInteractionCallback dislikeCallback;
    /** Set once the project has released the ad. */
    public boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(android.view.View view, int type);

        void onAdShow(android.view.View view, int type);

        void onRenderFail(android.view.View view, String msg, int code);

        void onRenderSuccess(android.view.View view, float width, float height);
    }

    /**
     * Ignored here; the SDK rotates carousel banners at this interval.
     */
    public void setSlideIntervalTime(int ms) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /** 3: opens a landing page (4 would be an app download). */
    public int getInteractionType() {
        return 3;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void render() {
        final ExpressAdInteractionListener listener = interactionListener;
        TTAdNative.post(() -> {
            float density = context.getResources().getDisplayMetrics().density;
            final TextView view = new TextView(context);
            view.setText("AD " + slot.getCodeId());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
            view.setWidth((int) (slot.getExpressViewAcceptedWidth() * density));
            view.setHeight((int) (slot.getExpressViewAcceptedHeight() * density));
            view.setOnClickListener(v -> listener.onAdClicked(v, getInteractionType()));
            listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
        });
    }

    /**
     * Only sets the flag here; the SDK frees the ad's resources.
     */
    public void destroy() {
        destroyed = true;
    }
}
