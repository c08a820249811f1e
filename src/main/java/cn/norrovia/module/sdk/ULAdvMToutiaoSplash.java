/*
 * Shows the ad SDK's own full-screen splash ad inside a FrameLayout added over the splash
 * activity. showAdv builds an ad slot sized to the screen, adds the container and asks the SDK to
 * load it with a 3000 ms timeout. The load, render and show callbacks then report their events. A
 * load failure, a render failure or a null rendered ad removes the container on the main thread,
 * clears the showing flag and calls onShowFailed with the params stored by setShowParams. Closing
 * the ad only flags the splash activity as finished, and most other overrides are empty or return
 * null.
 */
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.LogUtil;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoSplash extends ULAdvObjectBase {
    private final static String TAG = ULAdvMToutiaoSplash.class.getSimpleName();
    /**
     * Load timeout in milliseconds, passed to loadSplashAd.
     */
    private final static int TIMEOUT_MS = 3000;

    /**
     * Reset at each show, so at most one click is reported per show however many click callbacks
     * arrive.
     */
    private boolean adClicked = false;
    /**
     * Download state taken from the download listener: set on active progress and cleared on pause
     * or idle.
     */
    private boolean downloading = false;

    public ULAdvMToutiaoSplash(String adId) {
        super(adId, AdvEventHelper.AdvType.splash.name(), String.format("%s%s%s", ULAdvMToutiaoSplash.class.getSimpleName(), "_", adId));
        setSdkName("ULMToutiaoAdv");
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void initAdv() {
        // Only marks the object as initialized; no loader or SDK setup happens here.
        initialized = true;
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    protected void retryInit() {
    }

    @Override
    public void onEvent(JsonValue jsonValue) {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Enabling also runs initAdv; disabling makes showAdv report a failure and call
        // onShowFailed.
        this.sdkInitialized = isEnabled;
        if (sdkInitialized) {
            initAdv();
        }
    }

    @Override
    public String getModuleName() {
        // Reports under the ULAdvMToutiao class name rather than this class's own name.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public JsonObject onJsonRequest(JsonObject jsonObject) {
        return null;
    }

    @Override
    public String onStringRequest(String name) {
        return null;
    }

    @Override
    public String onStringQuery(String name) {
        return null;
    }

    /**
     * A close request does nothing; the splash is finished through the SDK's close callback.
     */
    @Override
    public void closeAdv(JsonValue jsonValue) {

    }

    /**
     * Created at each show and handed to the SDK to draw into; removeSplashView clears it.
     */
    private FrameLayout splashContainer;

    /**
     * Posted to the main looper because views may only be changed there; the null check makes a
     * second removal do nothing.
     */
    private void removeSplashView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (splashContainer != null) {
                    ViewGroup parent = (ViewGroup) splashContainer.getParent();
                    parent.removeView(splashContainer);
                    splashContainer = null;
                }
            }
        });
    }

    /**
     * Unlike the native splash, a missing SDK here also calls onShowFailed, using
     * ULAdvMToutiao.initErrorMsg, or adv not init when that message is empty.
     */
    @Override
    public void showAdv(final JsonObject jsonObject) {
        ULSplashActivity activity = ULSplashActivity.instance;
        if (activity == null) {
            LogUtil.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!sdkInitialized) {
            LogUtil.error(TAG, "sdk未初始化，或初始化失败");
            AdvEventHelper.reportShowFailed(getAdvKey(), "sdk未初始化，或初始化失败", jsonObject);
            onShowFailed(jsonObject, TextUtils.isEmpty(ULAdvMToutiao.initErrorMsg)?"adv not init":ULAdvMToutiao.initErrorMsg);
            return;
        }
        // Stored so the callbacks report against these params through getShowParams.
        setShowParams(jsonObject);
        setShowing(true);
        AdvEventHelper.reportLoadStart(getAdvKey());
        AdSlot.Builder builder = new AdSlot.Builder();
        // The screen size in pixels sets the image size, and the same size converted by
        // ULTool.px2dp sets the express view size.
        int width = ULTool.getScreenWidth(activity);
        int height = ULTool.getScreenHeight(activity);
        AdSlot adSlot = builder
                .setCodeId(getAdvId())
                .setAdLoadType(TTAdLoadType.LOAD)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(ULTool.px2dp(activity, width), ULTool.px2dp(activity, height))
                .setImageAcceptedSize(width, height)
                .build();
        // The container is added before loading, so it already exists when onSplashRenderSuccess
        // draws into it.
        splashContainer = new FrameLayout(ULSplashActivity.instance);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ULSplashActivity.instance.addContentView(splashContainer, layoutParams);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(ULSplashActivity.instance);
        // Cleared per show, so each show can report one click.
        adClicked = false;
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                LogUtil.info(TAG, "onSplashLoadSuccess");
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashLoadSuccess", getAdvId()));
                AdvEventHelper.reportLoadSuccess(getAdvKey());
            }

            @Override
            public void onSplashLoadFail(CSJAdError adError) {
                String msg = ULAdvMToutiao.getErrorMessage(adError);
                LogUtil.error(TAG, "onSplashLoadFail:" + msg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashLoadFail", msg, getAdvId()));
                // Failure cleanup: remove the container, clear showing, report the load failure,
                // then tell the requester.
                removeSplashView();
                setShowing(false);
                AdvEventHelper.reportLoadFailed(getAdvKey(), msg);
                onShowFailed(getShowParams(), msg);
            }

            @Override
            public void onSplashRenderSuccess(final CSJSplashAd ad) {
                // A null rendered ad is treated like a load failure, with the same cleanup.
                if (ad == null) {
                    String msg = "ad is null";
                    AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashRenderSuccess", msg, getAdvId()));
                    removeSplashView();
                    setShowing(false);
                    AdvEventHelper.reportLoadFailed(getAdvKey(), msg);
                    onShowFailed(getShowParams(), msg);
                    return;
                }
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashRenderSuccess", getAdvId()));
                int interactionType = ad.getInteractionType();
                LogUtil.error(TAG, "onSplashAdLoad: interactionType:" + interactionType);
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        LogUtil.info(TAG, "onSplashAdShow: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashAdShow", getAdvId()));
                        // The showing flag is set again once the SDK confirms the ad is visible.
                        setShowing(true);
                        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
                        ULSplashActivity.setAdvShown(true);
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        LogUtil.info(TAG, "onSplashAdClick: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashAdClick", getAdvId()));
                        // Only the first click callback of a show is reported.
                        if (!adClicked) {
                            adClicked = true;
                            AdvEventHelper.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        LogUtil.info(TAG, "onSplashAdClose: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashAdClose", getAdvId()));
                        setShowing(false);
                        AdvEventHelper.reportClose(getAdvKey(), getShowParams());
                        // Ending the splash here is only a flag on the activity.
                        ULSplashActivity.setSplashFinished(true);
                    }
                });
                //如果是下载类型的广告，可以注册下载状态监听。
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadActive:下载中");
                            if (!downloading) {
                                downloading = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadPaused:下载暂停");
                            // Pause and idle clear the flag; failure, finish and install only log.
                            downloading = false;
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadFailed:下载失败");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadFinished:下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogUtil.info(TAG, "onInstalled:安装完成");
                        }

                        @Override
                        public void onIdle() {
                            LogUtil.info(TAG, "onIdle:点击开始下载");
                            downloading = false;
                        }
                    });
                }
                // The listeners are set before this call, so they are in place when the ad appears
                // in the container.
                ad.showSplashView(splashContainer);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError adError) {
                // A render failure gets the same cleanup and failure reports as a load failure.
                String msg = ULAdvMToutiao.getErrorMessage(adError);
                LogUtil.error(TAG, "onSplashRenderFail:" + msg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onSplashRenderFail", msg, getAdvId()));
                removeSplashView();
                setShowing(false);
                AdvEventHelper.reportLoadFailed(getAdvKey(), msg);
                onShowFailed(getShowParams(), msg);
            }
        }, TIMEOUT_MS);
    }
}
