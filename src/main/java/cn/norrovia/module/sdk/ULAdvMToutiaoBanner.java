/*
 * Shows one bottom banner for one code id. initAdv runs once an activity exists and the SDK is
 * ready. It sets up the load listener, then on the main thread builds an AdSlot sized to the
 * screen width in dp and adds a RelativeLayout container to the activity. After that it calls
 * loadAdv. A loaded ad is configured and rendered, and a successful render places its view in the
 * container and sets load state 1. Load errors, empty results and render failures set state 3,
 * report the failure and call retryLoadAdv. showAdv only makes the already-filled container
 * visible, and closeAdv and onDestroy hide or tear it down.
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
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.LogUtil;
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

public class ULAdvMToutiaoBanner extends ULAdvObjectBase {

    private static final String TAG = "ULAdvMToutiaoBanner";
    /**
     * Default for the s_sdk_adv_toutiao_banner_refresh_time config value passed to
     * setSlideIntervalTime.
     */
    private static final int REFRESH_TIME = 30000;
    /**
     * Created in initAdv on the main thread; null before that and again after removeBannerView.
     */
    private RelativeLayout bannerContainer;
    private TTAdNative adNative;
    private AdSlot adSlot;
    private TTNativeExpressAd expressAd;
    private TTAdNative.NativeExpressAdListener expressAdListener;

    /**
     * Reset on each showAdv, so at most one click is reported per show.
     */
    private boolean clicked = false;
    private boolean downloadActive = false;

    public ULAdvMToutiaoBanner(String codeId) {
        // The third argument is the ad key; codeId "123" gives "ULAdvMToutiaoBanner_123".
        super(codeId, AdvEventHelper.AdvType.banner.name(), String.format("%s%s%s", ULAdvMToutiaoBanner.class.getSimpleName(), "_", codeId));
        setSdkName(ULAdvMToutiao.ADV_TYPE);
    }

    private void showBanner() {
        // Brought to the front so content views added to the activity after the container do not
        // cover it.
        bannerContainer.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);
        setShowing(true);
        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
    }

    private void hideBanner() {
        // Only acts while showing, so closeAdv must call this before setShowing(false) or the
        // container would stay visible.
        if (bannerContainer != null && isShowing()) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void removeBannerView() {
        // Posted to the UI thread because it detaches views; the container is emptied, removed
        // from its parent and dropped.
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (expressAd != null) {
                    expressAd = null;
                }
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                    ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(bannerContainer);
                    }
                    bannerContainer = null;
                }
            }
        });
    }

    @Override
    public void onInitModule() {
    }

    @Override
    protected void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        if (activity == null) {
            return;
        }
        // Any failed guard simply returns; setEnabled(true) or retryInit call this again later.
        if (!sdkInitialized) {
            return;
        }
        if (initialized) {
            return;
        }
        // Set before the posted setup runs, so a second call while that post is pending does
        // nothing.
        initialized = true;
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "initAdv", getAdvId()));
        expressAdListener = new TTAdNative.NativeExpressAdListener() {


            @Override
            public void onError(int code, String msg) {
                String errorMsg = "errCode=" + code + ";errMsg=" + msg;
                LogUtil.error(TAG, "onError:" + errorMsg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdFailed", getAdvId(), errorMsg));
                errorMessage = errorMsg;
                // State 3 is what showAdv reads as failed, and it then reports this errorMessage.
                setLoadState(3);
                AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                hideBanner();
                retryLoadAdv();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result is handled like onError, with the message "no ad".
                if (list == null || list.size() == 0) {
                    LogUtil.error(TAG, "onNativeExpressAdLoad:no ad");
                    String errorMsg = "no ad";
                    AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onNativeExpressAdLoad", getAdvId(), errorMsg));
                    errorMessage = errorMsg;
                    setLoadState(3);
                    AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                    hideBanner();
                    retryLoadAdv();
                    return;
                }
                AdvEventHelper.reportLoadSuccess(getAdvKey());
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onNativeExpressAdLoad", getAdvId()));
                // The previous ad is destroyed before being replaced, so each reload releases the
                // one before it.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                expressAd = list.get(0);
                int slideIntervalTime = ULTool.getConfigInt("s_sdk_adv_toutiao_banner_refresh_time", REFRESH_TIME);
                expressAd.setSlideIntervalTime(slideIntervalTime);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.info(TAG, "onAdClicked");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClick", getAdvId()));
                        // Later clicks in the same show are only logged.
                        if (!clicked) {
                            clicked = true;
                            AdvEventHelper.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.info(TAG, "onAdShow");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdShow", getAdvId()));
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        String error = "code=" + code + ";msg:" + msg;
                        LogUtil.info(TAG, "onRenderFail:" + error);
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onRenderFail", getAdvId(), error));
                        errorMessage = error;
                        setLoadState(3);
                        AdvEventHelper.reportRenderFailed(getAdvKey());
                        retryLoadAdv();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.info(TAG, "onRenderSuccess");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onRenderSuccess", getAdvId()));
                        // The rendered view replaces any older children, centred at the
                        // container's bottom. If the container is already gone, the view is not
                        // attached.
                        setLoadState(1);
                        if (bannerContainer != null) {
                            bannerContainer.removeAllViews();
                            RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            localParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            localParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            bannerContainer.addView(view, localParams);
                        }
                    }
                });
                expressAd.setDislikeCallback(NorroViaManager.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        LogUtil.info(TAG, "onSelected:" + position + "; " + value);
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onSelected", getAdvId()));
                        if (bannerContainer != null) {
                            bannerContainer.removeAllViews();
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
                if (expressAd.getInteractionType() == 4) {
                    // 下载类广告，监听下载状态
                    expressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtil.info(TAG, "onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadActive");
                            if (!ULAdvMToutiaoBanner.this.downloadActive) {
                                ULAdvMToutiaoBanner.this.downloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadPaused");
                            // A pause also clears downloadActive, which onDownloadActive sets
                            // again when progress resumes.
                            ULTool.showToast(NorroViaManager.getActivity(), "下载暂停，点击图片继续");
                            ULAdvMToutiaoBanner.this.downloadActive = false;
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
                // Called after all listeners are set, so render callbacks always find them in
                // place.
                expressAd.render();  //调用render开始渲染广告
            }
        };
        // View creation and addContentView run on the main looper, as Android requires for view
        // work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Width is converted from pixels to dp, e.g. 1080 px at density 3.0 gives 360; in
                // landscape the screen height is used instead.
                float realWidth = ULTool.getScreenWidth(activity) / activity.getResources().getDisplayMetrics().density;
                if (ULTool.isLandscape(NorroViaManager.getActivity())) {
                    realWidth = ULTool.getScreenHeight(activity) / activity.getResources().getDisplayMetrics().density;
                }
                adSlot = new AdSlot.Builder()
                        .setCodeId(getAdvId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(realWidth, 60f) // 期望模板渲染的size
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build();
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
                bannerContainer = new RelativeLayout(activity);
                // Full width and wrapped height at the bottom; addContentView overlays it on the
                // activity's existing content.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                activity.addContentView(bannerContainer, params);
                // Loading starts only here, after adSlot, adNative and the container exist,
                // because onLoadAdv uses all three.
                loadAdv();
            }
        });
    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        // Checks run in order: not initialized, then loadState 2 (still loading), then 3 (failed).
        // Any other loadState value goes on to showBanner.
        if (!initialized) {
            String msg = "sdk初始化失败或未初始化";
            LogUtil.error(TAG, msg);
            sendEvent("eventShowToutiaoAdvCallBack", msg);
            // Uses the SDK start error when there was one, otherwise "adv not init".
            onShowFailed(jsonObject, TextUtils.isEmpty(ULAdvMToutiao.initErrorMsg) ? "adv not init" : ULAdvMToutiao.initErrorMsg);
            return;
        }
        if (loadState == 2) {
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(jsonObject, "adv is loading");
            return;
        }
        if (loadState == 3) {
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(jsonObject, errorMessage);
            return;
        }
        // Stored before showBanner because the show and click reports read these params.
        setShowParams(jsonObject);
        clicked = false;
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", getAdvId()));
        showBanner();
    }

    @Override
    public JsonObject onJsonRequest(JsonObject paramJson) {
        return null;
    }

    @Override
    public void setEnabled(boolean isOpen) {
        // false only clears the flag and does not tear anything down; true calls initAdv, which
        // does nothing once initialized.
        sdkInitialized = isOpen;
        if (sdkInitialized) initAdv();
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "closeAdv", getAdvId()));
        // The container stays attached, so the next showAdv can reuse it without a new load.
        hideBanner();
        setShowing(false);
        AdvEventHelper.reportClose(getAdvKey(), getShowParams());
        // The result code 1 is sent with the close message to the caller's jsonValue.
        AdvEventHelper.sendResult(jsonValue, 1, "关闭广告");
    }

    @Override
    public void onDestroy() {
        // removeBannerView clears expressAd, at once when called on the UI thread, so the ad is
        // destroyed first. A show after this is refused until initAdv builds a new container.
        if (expressAd != null) {
            expressAd.destroy();
        }
        removeBannerView();
        // Clearing this lets initAdv rebuild the slot, native loader and container.
        initialized = false;
    }

    @Override
    public String onStringRequest(String tag) {
        return null;
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    protected void retryInit() {
        // Simply reruns initAdv, whose guards decide whether anything happens.
        initAdv();
    }

    @Override
    public String onStringQuery(String tag) {
        return null;
    }

    @Override
    protected void onLoadAdv() {
        // The container is hidden while a new ad loads, so a shown banner disappears until the
        // next showAdv.
        bannerContainer.setVisibility(View.GONE);
        adNative.loadBannerExpressAd(adSlot, expressAdListener);
    }

    @Override
    public String getModuleName() {
        // Returns the parent module's simple name, the same string ULAdvMToutiao uses as its key
        // into AdvDispatcher.advObjectMap.
        return ULAdvMToutiao.class.getSimpleName();
    }
}
