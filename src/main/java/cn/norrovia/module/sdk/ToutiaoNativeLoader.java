package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.adv.NativeAdvConfig;
import cn.norrovia.base.adv.NativeAdvData;
import cn.norrovia.base.adv.NativeAdvLoader;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.List;

/**
 * Loads Pangle native ads (TTNativeAd) of one code id, one per load.
 */
public class ToutiaoNativeLoader implements NativeAdvLoader {
    private TTAdNative adNative;
    private final AdSlot adSlot;
    private final NativeAdvConfig config;

    public ToutiaoNativeLoader(Activity activity, String codeId, String key, NativeAdvConfig config) {
        this.adNative = TTAdSdk.getAdManager().createAdNative(activity);
        this.adSlot = new AdSlot.Builder().setCodeId(codeId).setAdCount(1).build();
        this.config = config;
    }

    @Override
    public void load() {
        if (adNative == null) {
            config.onLoadFailed("loader destroyed");
            return;
        }
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                config.onLoadFailed(ULAdvMToutiao.formatErrorCode(code, message));
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    config.onLoadFailed("no ad");
                } else {
                    config.onLoadSuccess(new NativeAdvData(ads.get(0)));
                }
            }
        });
    }

    @Override
    public void destroy() {
        adNative = null;
    }
}
