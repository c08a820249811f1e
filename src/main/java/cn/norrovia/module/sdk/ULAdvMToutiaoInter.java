/*
 * Wraps one full-screen video ad unit from the TTAdSdk so that the rest of the app can use it as
 * an interstitial ad object. initAdv runs once, after an activity exists and consent has set
 * sdkInitialized. It builds the ad slot and a single load listener, then starts loading. Loaded
 * ads wait in a small queue until showAdv takes one and shows it. Closing a shown ad starts the
 * next load. Callbacks and showAdv coordinate through the inherited load state (1 ready, 2
 * loading, 3 failed), errorMessage, and the showing flag.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ULAdvMToutiaoInter extends ULAdvObjectBase {
    private final static String TAG = ULAdvMToutiaoInter.class.getSimpleName();

    /**
     * Holds loaded ads until showAdv polls them, with a fixed capacity of four. onLoadAdv only
     * requests an ad when this queue is empty, so it normally holds zero or one ad. add throws
     * IllegalStateException once four are held.
     */
    private Queue<TTFullScreenVideoAd> adCache = new ArrayBlockingQueue<>(4);
    private TTAdNative.FullScreenVideoAdListener adListener;
    private TTAdNative ttAdNative;

    /**
     * True while an app download started from the ad is running. It is set by onDownloadActive and
     * cleared by onIdle and onDownloadPaused.
     */
    private boolean downloading;
    private AdSlot adSlot;
    /**
     * Makes sure at most one click is reported per show. showAdv resets it before each display.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoInter(String advId) {
        // The key passed to the base class joins the simple class name and the ad id, so ad id
        // "123" gives "ULAdvMToutiaoInter_123".
        super(advId, AdvEventHelper.AdvType.inter.name(), ULAdvMToutiaoInter.class.getSimpleName() + "_" + advId);
        setSdkName("ULMToutiaoAdv");
        setShowType(AdvEventHelper.ShowType.interstitial.name());
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (activity == null) {
            return;
        }
        // Nothing is built before the privacy policy is agreed. setEnabled(true) calls
        // this method again once consent arrives.
        if (!sdkInitialized) {
            return;
        }
        // initialized is set before the slot and listener exist, so repeated calls from retryInit
        // or setEnabled never create a second listener or start a second load.
        if (initialized) {
            return;
        }
        initialized = true;

        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "initAdv", getAdvId()));
        // 1: portrait, 2: landscape
        int orientation = ULTool.getConfigString("screen_orientation", "").equals("portrait") ? 1 : 2;
        AdSlot.Builder builder = new AdSlot.Builder();
        builder.setCodeId(getAdvId());
        builder.setOrientation(orientation);
        builder.setAdLoadType(TTAdLoadType.PRELOAD);
        adSlot = builder.build();
        ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The same listener instance is passed to every loadFullScreenVideoAd call from onLoadAdv,
        // so each load attempt reports through these callbacks.
        adListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                String errMsg = "errCode=" + code + ";errMsg=" + message;
                LogUtil.error(TAG, "onError:" + errMsg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onError", getAdvId(), errMsg));
                // errorMessage is kept so that showAdv can hand the same text to the caller while
                // the state stays 3.
                errorMessage = errMsg;
                // 3: load failed
                setLoadState(3);
                AdvEventHelper.markLoadFailed(getAdvKey());
                AdvEventHelper.reportLoadFailed(getAdvKey(), errMsg);
                retryLoadAdv();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogUtil.info(TAG, "onFullScreenVideoAdLoad:");
                // A null ad takes the same path as onError, with "no ad" as the message that
                // showAdv will later return while the state stays 3.
                if (ttFullScreenVideoAd == null) {
                    AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onFullScreenVideoAdLoad", getAdvId(), "no ad"));
                    errorMessage = "no ad";
                    setLoadState(3);
                    AdvEventHelper.markLoadFailed(getAdvKey());
                    AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                    retryLoadAdv();
                    return;
                }
                AdvEventHelper.reportLoadSuccess(getAdvKey());
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onFullScreenVideoAdLoad", getAdvId()));
                // The ad is queued as soon as it arrives, but the load state only becomes 1 when
                // onFullScreenVideoCached fires.
                adCache.add(ttFullScreenVideoAd);
                // Each loaded ad gets its own interaction listener. Display, click and close
                // events are reported against the show parameters that showAdv stored.
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtil.info(TAG, "onAdShow: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdShow", getAdvId()));
                        AdvEventHelper.onFullScreenShow();
                        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.info(TAG, "onAdVideoBarClick: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClick", getAdvId()));
                        // The video bar can be clicked several times during one display, but only
                        // the first click is reported.
                        if (!clicked) {
                            clicked = true;
                            AdvEventHelper.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                        }
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.info(TAG, "onAdClose: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClose", getAdvId()));
                        AdvEventHelper.onFullScreenClose();
                        // showing is cleared before loadAdv. showAdv has already polled the
                        // displayed ad, so the queue is empty again and the load below fetches a
                        // new ad.
                        setShowing(false);
                        loadAdv();
                        AdvEventHelper.reportClose(getAdvKey(), getShowParams());
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.info(TAG, "onVideoComplete: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onVideoComplete", getAdvId()));
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.info(TAG, "onSkippedVideo: ");
                    }
                });
                // 4: download interaction type
                if (ttFullScreenVideoAd.getInteractionType() == 4) {
                    // The download listener is attached only to ads whose interaction type is 4.
                    // Other ads get no download callbacks, so downloading stays unchanged.
                    ttFullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtil.info(TAG, "showFullVideoAdv----onIdle: 点击下载");
                            downloading = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "showFullVideoAdv----onDownloadActive: 下载中，点击下载区域暂停");
                            // Progress callbacks can arrive repeatedly, but the flag is only
                            // switched on once per active run.
                            if (!downloading) {
                                downloading = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "showFullVideoAdv----onDownloadPaused: 下载暂停，点击下载区域继续");
                            ULTool.showToast(NorroViaManager.getActivity(), "下载暂停，点击下载区域继续");
                            downloading = false;
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.error(TAG, "showFullVideoAdv----onDownloadFailed: 下载失败，点击下载区域重新下载");
                            // A failed download shows a toast but leaves downloading as it was.
                            // Only onIdle or onDownloadPaused clear it.
                            ULTool.showToast(NorroViaManager.getActivity(), "下载失败，点击下载区域重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "showFullVideoAdv----onDownloadFinished: 下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogUtil.info(TAG, "showFullVideoAdv----onInstalled: 安装完成，点击下载区域打开");
                        }
                    });
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtil.info(TAG, "onFullScreenVideoCached");
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onFullScreenVideoCached", getAdvId()));
                // 1: load success
                setLoadState(1);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Logs the ad type only and leaves the load state and the queue untouched.
                LogUtil.info(TAG, "onFullScreenVideoCached:" + ttFullScreenVideoAd.getFullVideoAdType());
            }
        };
        loadAdv();
    }

    @Override
    protected void onLoadAdv() {
        // A queued ad is treated as ready without a network request. This keeps the queue from
        // growing past one ad through repeated loads.
        if (!adCache.isEmpty()) {
            LogUtil.info(TAG, "有广告缓存，不加载新的");
            setLoadState(1);
            return;
        }
        // ttAdNative is null before initAdv has built it and after onDestroy. In both cases a load
        // request does nothing.
        if (ttAdNative != null) {
            ttAdNative.loadFullScreenVideoAd(adSlot, adListener);
        }
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    protected void retryInit() {
        // Delegates to initAdv, whose initialized guard turns repeat calls into no-ops.
        initAdv();
    }

    @Override
    public String onStringRequest(String json) {
        return null;
    }

    @Override
    public String onStringQuery(String json) {
        return null;
    }

    @Override
    public JsonObject onJsonRequest(JsonObject body) {
        return null;
    }

    @Override
    public void showAdv(JsonObject body) {
        // Before initialization, the failure reason is the module's initErrorMsg when it is
        // non-empty, and "adv not init" otherwise.
        if (!initialized) {
            LogUtil.error(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            sendEvent("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            onShowFailed(body, TextUtils.isEmpty(ULAdvMToutiao.initErrorMsg) ? "adv not init" : ULAdvMToutiao.initErrorMsg);
            return;
        }
        // 2: loading, 3: load failed
        if (loadState == 2) {
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(body, "adv is loading");
            return;
        } else if (loadState == 3) {
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(body, errorMessage);
            return;
        }
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", getAdvId()));
        // Resetting the click flag and storing the show parameters before display means the
        // interaction callbacks report against this show's body.
        clicked = false;
        setShowParams(body);
        setShowing(true);
        // poll removes the ad, so each loaded ad is shown at most once. An empty queue returns
        // null and takes the failure branch below.
        final TTFullScreenVideoAd ad = adCache.poll();
        if(ad != null){
            ad.showFullScreenVideoAd(NorroViaManager.getActivity());
        }else {
            LogUtil.error(TAG, "adv not ready");
            sendEvent("eventShowToutiaoAdvCallBack", "adv not ready");
            onShowFailed(getShowParams(), "adv not ready");
            setShowing(false);
            // Showing is cleared and a new load starts, so a later call can succeed once an ad
            // arrives.
            loadAdv();
        }
    }

    @Override
    public void onEvent(JsonValue json) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public String getModuleName() {
        // Returns the simple name of the ULAdvMToutiao module class rather than this class's name.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void setEnabled(boolean sdkInitialized) {
        // Only true triggers initialization. Passing false stores the flag but does not tear down
        // an ad object that was already built.
        this.sdkInitialized = sdkInitialized;
        if (this.sdkInitialized) {
            initAdv();
        }
    }

    @Override
    public void onDestroy() {
        if(ttAdNative != null){
            // Clearing the loader makes later onLoadAdv calls skip loading. initialized stays
            // true, so initAdv does not rebuild it.
            ttAdNative = null;
        }
    }
}
