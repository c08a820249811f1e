/*
 * Loads and shows one 300×150 dp express banner through the TTAdSdk, in a container pinned to the
 * bottom of the current activity. initAdv creates the load listener, then on the main thread
 * builds the AdSlot, the TTAdNative and the container, and starts the first load. onLoadAdv hides
 * the container and requests a banner; the load callback keeps the first ad, attaches interaction,
 * dislike and download listeners, and renders it. A successful render sets load state 1 and places
 * the view in the container, while any failure stores errorMessage and sets state 3. showAdv
 * checks the initialized flag and loadState before making the container visible, and closeAdv and
 * onDestroy hide or tear it down.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norrovia.base.LogUtil;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.adv.AdvEventHelper;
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

public class ULAdvMToutiaoBanner300_150 extends ULAdvObjectBase {

    /**
     * Fallback for the slide interval when the config key is absent: 30 * 1000 = 30000.
     */
    private static final int DEFAULT_REFRESH_TIME = 30 * 1000;
    private static final String TAG = ULAdvMToutiaoBanner300_150.class.getSimpleName();
    /**
     * The ad currently held. Each successful load destroys the previous one before replacing it,
     * and removeAdViews clears it.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Created on the main thread inside initAdv's posted runnable and set to null by
     * removeAdViews. onLoadAdv and showBanner use it without a null check, so they rely on that
     * runnable having run.
     */
    private RelativeLayout adContainer;
    /**
     * Assigned in the same main-thread runnable as adSlot. adListener, by contrast, is assigned
     * synchronously in initAdv before that post.
     */
    private TTAdNative adNative;
    private AdSlot adSlot;
    private TTAdNative.NativeExpressAdListener adListener;

    public ULAdvMToutiaoBanner300_150(String codeId) {
        // The third argument joins the class name and codeId with an underscore, e.g. codeId "123"
        // gives "ULAdvMToutiaoBanner300_150_123".
        super(codeId, AdvEventHelper.AdvType.banner.name(), String.format("%s%s%s", ULAdvMToutiaoBanner300_150.class.getSimpleName(), "_", codeId));
        setSdkName("ULMToutiaoAdv");
    }

    @Override
    protected void onLoadAdv() {
        // Every load hides the container, including the reload after a dislike. A new banner
        // therefore stays invisible until showAdv runs again.
        adContainer.setVisibility(View.GONE);
        adNative.loadBannerExpressAd(adSlot, adListener);
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    protected void retryInit() {
        // initAdv returns early while initialized is true, so a retry only acts after a failed
        // start or after onDestroy.
        initAdv();
    }

    @Override
    public void showAdv(JsonObject args) {
        // initialized is set in initAdv and cleared in onDestroy. The failure text is
        // ULAdvMToutiao.initErrorMsg when it is non-empty, otherwise "adv not init".
        if (!initialized) {
            LogUtil.warn(TAG, "sdk初始化失败或未初始化");
            sendEvent("eventShowToutiaoAdvCallBack", "sdk初始化失败或未初始化");
            onShowFailed(args, TextUtils.isEmpty(ULAdvMToutiao.initErrorMsg) ? "adv not init" : ULAdvMToutiao.initErrorMsg);
            return;
        }

        // Only states 2 and 3 are rejected here. Any other value falls through to showBanner,
        // which makes the container visible whether or not a render has filled it.
        if (loadState == 2) {
            LogUtil.warn(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(args, "adv is loading");
            return;
        }
        if (loadState == 3) {
            LogUtil.warn(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // errorMessage holds the text of the last load, render or no-ad failure.
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(args, errorMessage);
            return;
        }

        // The show data is stored before showBanner, because the show and click callbacks read it
        // back through getShowParams().
        setShowParams(args);
        // Resetting the flag lets the first click of each show be reported exactly once.
        clicked = false;

        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", getAdvId()));
        showBanner();
    }

    @Override
    public void refreshAdv() {
    }

    @Override
    public JsonObject onJsonRequest(JsonObject args) {
        return null;
    }

    @Override
    public String onStringRequest(String key) {
        return null;
    }

    @Override
    public String onStringQuery(String key) {
        return null;
    }

    @Override
    public void setEnabled(boolean openOrClose) {
        // Passing false only clears the flag and tears nothing down. Passing true runs initAdv,
        // which is a no-op if already initialized.
        sdkInitialized = openOrClose;
        if (sdkInitialized) {
            initAdv();
        }
    }

    @Override
    public void onDestroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
        removeAdViews();
        // Clearing the flag lets a later initAdv build a new listener, slot and container.
        initialized = false;
    }

    @Override
    public void closeAdv(JsonValue args) {
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "closeAdv", getAdvId()));
        // The banner is hidden and marked not showing before the close is reported, using the
        // params stored by the last showAdv.
        hideBanner();
        setShowing(false);
        AdvEventHelper.reportClose(getAdvKey(), getShowParams());
        AdvEventHelper.sendResult(args, 1, "关闭广告");
    }

    @Override
    public String getModuleName() {
        // The parent module's class name is returned, not this banner's.
        return ULAdvMToutiao.class.getSimpleName();
    }

    /**
     * Guards onAdClicked so that repeated clicks during one show produce a single click report.
     */
    private boolean clicked = false;

    private boolean downloading = false;

    private void showBanner() {
        // Raises the container above content views added after it in the same parent.
        adContainer.bringToFront();
        adContainer.setVisibility(View.VISIBLE);
        setShowing(true);
        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
    }

    private void hideBanner() {
        if (adContainer == null) {
            return;
        }
        // This is a no-op unless the banner is marked showing, so load failures that call it leave
        // a hidden container alone.
        if (!isShowing()) {
            return;
        }
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread, at once when called there. onDestroy calls expressAd.destroy() on the
     * current ad before this runnable clears the reference and detaches the container.
     */
    private void removeAdViews() {
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (expressAd != null) {
                    expressAd = null;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.removeAllViewsInLayout();
                    // Detaching the container from its parent means a later initAdv adds one fresh
                    // container instead of leaving an orphan in the activity.
                    ViewGroup parent = (ViewGroup) adContainer.getParent();
                    if (parent != null) {
                        parent.removeView(adContainer);
                    }
                    adContainer = null;
                }
            }
        });

    }

    @Override
    protected void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        // Without an activity there is nothing to attach the container to. Because initialized
        // stays false here, a later initAdv or setEnabled(true) can retry.
        if (activity == null) {
            return;
        }

        // This check comes before the initialized check, so a disabled module never marks itself
        // initialized and can start once setEnabled(true) is called.
        if (!sdkInitialized) {
            return;
        }

        if (initialized) {
            return;
        }
        // The flag is set before the asynchronous post, so a second call while the post is pending
        // cannot add a second container.
        initialized = true;

        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "initAdv", getAdvId()));

        adListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                String msg = "errCode=" + code + ";errMsg=" + message;
                LogUtil.warn(TAG, "onError:" + msg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdFailed", getAdvId(), msg));
                // For example, code 20001 with message "x" gives "errCode=20001;errMsg=x". showAdv
                // passes this text on while the state stays 3.
                errorMessage = msg;
                setLoadState(3);
                AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                hideBanner();
                retryLoadAdv();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is handled like a load error, with the fixed message "no
                // ad".
                if (ads == null || ads.size() == 0) {
                    LogUtil.warn(TAG, "onNativeExpressAdLoad:no ad");
                    AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onNativeExpressAdLoad", getAdvId(), "no ad"));
                    errorMessage = "no ad";
                    setLoadState(3);
                    AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                    hideBanner();
                    retryLoadAdv();
                    return;
                }
                
                AdvEventHelper.reportLoadSuccess(getAdvKey());
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onNativeExpressAdLoad", getAdvId()));
                // The previous ad is destroyed before its reference is replaced, since nothing
                // else will release it afterwards.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                // Only the first ad is used, which matches the AdSlot count of 1.
                expressAd = ads.get(0);

                // The value of the config key, or 30000 if it is unset, is handed straight to
                // setSlideIntervalTime.
                int refreshTime = ULTool.getConfigInt("s_sdk_adv_toutiao_banner_refresh_time", DEFAULT_REFRESH_TIME);
                expressAd.setSlideIntervalTime(refreshTime);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.info(TAG, "onAdClicked");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClick", getAdvId()));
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
                        // A render failure moves to state 3 like a load failure does. showAdv then
                        // reports errorMessage until a reload succeeds.
                        setLoadState(3);
                        AdvEventHelper.reportRenderFailed(getAdvKey());
                        retryLoadAdv();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.info(TAG, "onRenderSuccess");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onRenderSuccess", getAdvId()));
                        setLoadState(1);
                        // The previous banner view is cleared so the container holds only the
                        // newly rendered one.
                        adContainer.removeAllViews();
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The view sits horizontally centered and aligned to the bottom of the
                        // container.
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        adContainer.addView(view, lp);
                    }
                });

                // Choosing a dislike reason clears the banner, marks it not showing, starts a new
                // load and reports a close.
                expressAd.setDislikeCallback(NorroViaManager.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                        LogUtil.info(TAG, "onShow");
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        LogUtil.info(TAG, "onSelected:" + position + "; " + value);
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onSelected", getAdvId()));
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        setShowing(false);
                        // The new load's onLoadAdv hides the container, so the replacement banner
                        // needs another showAdv before it is seen.
                        loadAdv();
                        AdvEventHelper.reportClose(getAdvKey(), getShowParams());
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.info(TAG, "onCancel");
                    }
                });

                // interaction type 4: app download ad
                if (expressAd.getInteractionType() == 4) {
                    expressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtil.info(TAG, "onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadActive");
                            if (!downloading) {
                                downloading = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadPaused");
                            ULTool.showToast(NorroViaManager.getActivity(), "下载暂停，点击图片继续");
                            downloading = false;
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

                // Rendering ends in onRenderSuccess or onRenderFail on the listener set above, and
                // only success fills the container.
                expressAd.render();
            }
        };

        // Views must be created on the main thread, so the slot, the native loader and the
        // container are built in a posted runnable using the activity captured on entry.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adSlot = new AdSlot.Builder()
                        .setCodeId(getAdvId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(300f, 150f) //期望模板广告view的大小,单位dp
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build();

                // The loader is created from the activity captured at the start of initAdv, not
                // looked up again at post time.
                adNative = TTAdSdk.getAdManager().createAdNative(activity);

                adContainer = new RelativeLayout(activity);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The container is added once per initialization, full width with its height
                // wrapping the banner, on top of the activity's existing content.
                activity.addContentView(adContainer, lp);

                //开始请求广告数据
                loadAdv();
            }
        });
    }
}
