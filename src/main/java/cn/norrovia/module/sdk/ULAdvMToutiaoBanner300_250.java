/*
 * Loads, renders and shows one 300x250 openadsdk express banner in a bottom-centred container
 * added over the current activity's content. setEnabled opens the gate for initAdv, which builds a
 * reusable load listener and then, on the main thread, creates the ad slot, the native loader and
 * the container before starting the first load. Load and render results flow back through
 * expressAdListener and the per-ad listeners, which set loadState and errorMessage, place the
 * rendered view, or report and retry. showAdv and closeAdv only toggle the container's visibility
 * by reading that shared state. onDestroy detaches the container and destroys the current ad.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.LogUtil;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.List;

public class ULAdvMToutiaoBanner300_250 extends ULAdvObjectBase {

    /**
     * Reset on every showAdv, so reportClick fires at most once per show however many clicks
     * arrive.
     */
    private boolean clickReported = false;
    private static final String TAG = ULAdvMToutiaoBanner300_250.class.getSimpleName();
    /**
     * Fallback for the configured slide interval handed to setSlideIntervalTime when the config
     * lookup is given no other value.
     */
    private static final int REFRESH_INTERVAL = 30000;
    /**
     * adNative and adSlot are created together in initAdv's posted runnable and are reused by
     * every onLoadAdv request.
     */
    private TTAdNative adNative; 
    private AdSlot adSlot;
    private TTNativeExpressAd expressAd;
    private RelativeLayout bannerLayout;
    /**
     * Built once in initAdv and passed to every loadBannerExpressAd call, so each reload funnels
     * into the same callbacks.
     */
    private TTAdNative.NativeExpressAdListener expressAdListener;
    private boolean downloadActive = false;

    public ULAdvMToutiaoBanner300_250(String codeId) {
        // The third argument is the class name, an underscore and the code id, so codeId "123"
        // gives the key "ULAdvMToutiaoBanner300_250_123".
        super(codeId, AdvEventHelper.AdvType.banner.name(), String.format("%s%s%s", ULAdvMToutiaoBanner300_250.class.getSimpleName(), "_", codeId));
        setSdkName("ULMToutiaoAdv");
    }

    /**
     * bringToFront keeps the container above content views added after it. Both reports reuse the
     * params stored by showAdv, and bannerLayout must already exist.
     */
    private void showBanner() {
        bannerLayout.bringToFront();
        bannerLayout.setVisibility(View.VISIBLE);
        setShowing(true);
        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
    }


    /**
     * Visibility changes only while isShowing is true and the showing flag is left alone, so
     * callers clear it themselves. When nothing is showing, the container is already GONE from
     * onLoadAdv.
     */
    private void hideBanner() {
        if(bannerLayout != null) {
            if (isShowing()) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted to the UI thread because it detaches the container from the activity's view tree.
     * Fields are nulled inside the runnable, at once when called on the UI thread. Throws if no
     * activity is current.
     */
    private void releaseBanner() {
        Activity activity = NorroViaManager.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is only dropped here; onDestroy destroys the ad through a copy it took
                // before posting this runnable.
                if (expressAd != null) {
                    expressAd = null;
                }

                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                    bannerLayout.removeAllViewsInLayout();

                    // The parent is the content frame that addContentView attached the container
                    // to, so removing it leaves the activity's own views untouched.
                    ViewGroup parent = (ViewGroup) bannerLayout.getParent();
                    if (parent != null) {
                        parent.removeView(bannerLayout);
                    }
                    bannerLayout = null;
                }
            }
        });

    }

    /**
     * Runs at most once: it returns early without an activity or an initialized SDK, and
     * initialized blocks repeats. The flag is set before the posted runnable builds the
     * container, so showAdv can pass its init check slightly before bannerLayout exists.
     */
    @Override
    protected void initAdv() {
        final Activity activity = NorroViaManager.getActivity();

        if (activity == null) {
            return;
        }

        if (!sdkInitialized) {
            return;
        }

        if (initialized) {
            return;
        }

        initialized = true;
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "initAdv", getAdvId()));

        // Both failure paths set state 3, report, hide and retry, so a failed load leaves the
        // banner unshowable until a later load renders.
        expressAdListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                String errorMessage = "errCode=" + code + ";errMsg=" + message;
                LogUtil.error(TAG, "onError:" + errorMessage);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onAdFailed", getAdvId(), errorMessage));
                ULAdvMToutiaoBanner300_250.this.errorMessage = errorMessage;
                // The failure paths use state 3 and a successful render uses state 1. showAdv
                // refuses to show in state 3 and reports errorMessage instead.
                setLoadState(3);
                AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                hideBanner();
                retryLoadAdv();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty or null result is handled exactly like onError, with the fixed message
                // "no ad".
                if (list == null || list.size() == 0) {
                    LogUtil.error(TAG, "onNativeExpressAdLoad:no ad");
                    AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onNativeExpressAdLoad", getAdvId(), "no ad"));
                    errorMessage = "no ad";
                    setLoadState(3);
                    AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                    hideBanner();
                    retryLoadAdv();
                    return;
                }

                AdvEventHelper.reportLoadSuccess(getAdvKey());
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onNativeExpressAdLoad", getAdvId()));
                // The previous ad is destroyed before being replaced, so at most one loaded ad is
                // held.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                // Only the first ad is used, which matches the slot's ad count of 1.
                expressAd = list.get(0);
                int refresh = ULTool.getConfigInt("s_sdk_adv_toutiao_banner_refresh_time", REFRESH_INTERVAL);
                expressAd.setSlideIntervalTime(refresh);
                //设置广告互动监听回调
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.info(TAG, "onAdClicked");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onAdClick", getAdvId()));
                        // Only the first click after a show is reported; later clicks are logged
                        // but not counted.
                        if (!clickReported) {
                            clickReported = true;
                            AdvEventHelper.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.info(TAG, "onAdShow");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onAdShow", getAdvId()));
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        String errorMessage = "code=" + code + ";msg:" + msg;
                        LogUtil.info(TAG, "onRenderFail:" + errorMessage);
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onRenderFail", getAdvId(), errorMessage));
                        ULAdvMToutiaoBanner300_250.this.errorMessage = errorMessage;
                        setLoadState(3);
                        AdvEventHelper.reportRenderFailed(getAdvKey());
                        retryLoadAdv();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.info(TAG, "onRenderSuccess");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onRenderSuccess", getAdvId()));
                        // The rendered view replaces any previous one and sits bottom-centred. It
                        // stays invisible until showBanner, because onLoadAdv hid the container.
                        setLoadState(1);
                        bannerLayout.removeAllViews();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bannerLayout.addView(view, params);
                    }
                });

                // After a dislike, the view is removed and the banner is marked not showing.
                // loadAdv then starts a new load whose onLoadAdv hides the container, and only
                // after that is the close reported with the last show params.
                expressAd.setDislikeCallback(NorroViaManager.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, final boolean enforce) {
                        LogUtil.info(TAG, "onSelected:" + position + "; " + value);
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"onSelected", getAdvId()));
                        //用户选择不喜欢原因后，移除广告展示
                        if (bannerLayout != null) {
                            bannerLayout.removeAllViews();
                        }
                        setShowing(false);
                        loadAdv();
                        AdvEventHelper.reportClose(getAdvKey(), getShowParams());
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.info(TAG, "onCancel");
                    }

                    @Override
                    public void onShow() {
                        LogUtil.info(TAG, "onShow");
                    }
                });

                // 4: download-type ad
                if (expressAd.getInteractionType() == 4) {
                    expressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtil.info(TAG, "onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadActive");
                            if (!downloadActive) {
                                downloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadPaused");
                            ULTool.showToast(NorroViaManager.getActivity(), "下载暂停，点击图片继续");
                            downloadActive = false;
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadFailed");
                            ULTool.showToast(NorroViaManager.getActivity(), "下载失败，点击图片重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadFinished");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogUtil.info(TAG, "onInstalled");
                        }
                    });
                }

                // Rendering is asynchronous; its outcome arrives at onRenderSuccess or
                // onRenderFail, and state 1 is set only on success.
                expressAd.render();
            }
        };

        // Views must be created on the main thread, so this runs later even when initAdv is called
        // there. Until it runs, bannerLayout and adNative are still null.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //创建TTAdNative对象,用于调用广告请求接口
                adSlot = new AdSlot.Builder()
                        .setCodeId(getAdvId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(300, 250)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build();

                // The loader and the container are bound to the activity that was current at init
                // time.
                adNative = TTAdSdk.getAdManager().createAdNative(activity);

                bannerLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Full width with wrap-content height, pinned to the bottom over the existing
                // content. The rendered ad is centred inside it.
                activity.addContentView(bannerLayout, params);
                // Starts the first load only after the slot, loader and container exist, because
                // onLoadAdv dereferences all three.
                loadAdv();
            }
        });
    }

    /**
     * Reinit is a no-op once initialized is set, since initAdv returns early.
     */
    @Override
    protected void retryInit() {
        initAdv();
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    protected void onLoadAdv() {
        // Hiding first keeps a newly rendered ad out of sight until showAdv calls showBanner, even
        // if an earlier one was showing.
        bannerLayout.setVisibility(View.GONE);
        adNative.loadBannerExpressAd(adSlot, expressAdListener);
    }

    /**
     * Setting the flag true triggers init, and repeat calls are harmless because of the
     * initialized guard. Setting it false does not tear anything down.
     */
    @Override
    public void setEnabled(boolean flag) {
        sdkInitialized = flag;
        if (sdkInitialized) {
            initAdv();
        }
    }

    /**
     * No string or JSON requests are handled; each of these returns null.
     */
    @Override
    public String onStringRequest(String tag) {
        return null;
    }

    @Override
    public String onStringQuery(String tag) {
        return null;
    }

    @Override
    public JsonObject onJsonRequest(JsonObject objParams) {
        return null;
    }

    @Override
    public void refreshAdv() {

    }

    @Override
    public void showAdv(JsonObject objParams) {
        // The failure text prefers ULAdvMToutiao.initErrorMsg when it is non-empty and falls back
        // to "adv not init".
        if (!initialized) {
            LogUtil.error(TAG, "sdk初始化失败或未初始化");
            sendEvent("eventShowToutiaoAdvCallBack", "sdk初始化失败或未初始化");
            onShowFailed(objParams, !TextUtils.isEmpty(ULAdvMToutiao.initErrorMsg) ? ULAdvMToutiao.initErrorMsg : "adv not init");
            return;
        }

        // State 2 is refused with the fixed text "adv is loading".
        if (loadState == 2) {
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(objParams, "adv is loading");
            return;
        }

        if (loadState == 3) {
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(objParams, errorMessage);
            return;
        }

        // Any loadState other than 2 or 3 reaches this point and shows, including a state where no
        // render has succeeded yet.
        setShowParams(objParams);
        clickReported = false;
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"showAdv", getAdvId()));
        showBanner();
    }

    @Override
    public void closeAdv(JsonValue jValue) {
        // The close is reported and result code 1 is sent even when nothing was visible, because
        // hideBanner skips only the visibility change.
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG,"closeAdv", getAdvId()));
        hideBanner();
        setShowing(false);
        AdvEventHelper.reportClose(getAdvKey(), getShowParams());
        AdvEventHelper.sendResult(jValue, 1, "关闭广告");
    }

    @Override
    public void onDestroy() {
        // The reference is copied first because the release runnable nulls expressAd, immediately
        // when already on the UI thread, and destroy still has to reach the ad.
        TTNativeExpressAd ad = expressAd;
        releaseBanner();
        if (ad != null) {
            ad.destroy();
        }
        // Clearing the flag lets a later initAdv rebuild the slot, loader and container if
        // sdkInitialized is still true.
        initialized = false;
    }

    @Override
    public String getModuleName() {
        // Reports the parent module's class name, not this banner class's name.
        return ULAdvMToutiao.class.getSimpleName();
    }

}
