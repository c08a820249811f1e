/*
 * Wraps one rewarded video ad id from the openadsdk library as a ULAdvObjectBase module. Once the
 * game activity exists and the module is enabled, setEnabled or onResume runs initAdv, which
 * builds one AdSlot and one load listener and starts the first load. Each loaded ad goes into a
 * small queue. showAdv checks initialized and loadState, resets the per-show flags and plays the
 * oldest queued ad. The interaction listener attached at load time reports show, click, reward and
 * close events through AdvEventHelper and loads again after a close. The clicked, rewarded and
 * closed flags are shared by showAdv and those callbacks, and they describe only the current show.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ULAdvMToutiaoVideo extends ULAdvObjectBase {
    private static final String TAG = "ULAdvMToutiaoVideo";
    /**
     * Created in initAdv from the game activity. onLoadAdv calls it without a null check, so it
     * relies on initAdv having run first.
     */
    private TTAdNative adNative;
    /**
     * A single listener is reused for every load request. Its onRewardVideoAdLoad attaches a new
     * interaction listener to each ad it receives.
     */
    private TTAdNative.RewardVideoAdListener adListener;
    /**
     * Built once in initAdv, so the user id and orientation are fixed at that point for every
     * later load.
     */
    private AdSlot adSlot;
    private boolean clicked = false; // 广告点击
    private boolean rewarded = false; // 是否获得奖励
    private boolean closed = false;
    /**
     * Set true by onDownloadActive and false by onIdle or onDownloadPaused. A failure or finish
     * leaves it unchanged.
     */
    private boolean downloading;
    /**
     * Loaded ads wait here until showAdv() polls them. The queue holds at most 4 ads, and add() on
     * a full ArrayBlockingQueue throws IllegalStateException.
     */
    private Queue<TTRewardVideoAd> adCache = new ArrayBlockingQueue<TTRewardVideoAd>(4);

    /**
     * Registers the ad type as the video name of AdvEventHelper.AdvType.
     */
    public ULAdvMToutiaoVideo(String advId) {
        // The object name combines the class name and the ad id, for example
        // ULAdvMToutiaoVideo_7 for ad id 7.
        super(advId, AdvEventHelper.AdvType.video.name(), String.format("%s%s%s", ULAdvMToutiaoVideo.class.getSimpleName(), "_", advId));
        setSdkName("ULMToutiaoAdv");
    }

    @Override
    protected void initAdv() {
        // The activity is needed for the user id and for createAdNative.
        Activity activity = NorroViaManager.getActivity();
        if (null == activity) return;
        if (!sdkInitialized) return;
        if (initialized) return;
        // The flag is set before any setup, so later calls from onResume or setEnabled return
        // early and build the slot and listener only once. initAdv() returns without setting it
        // when there is no game activity or the module is disabled, so a later call can try again.
        initialized = true;
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "initAdv", getAdvId()));
        // Any value other than exactly "portrait" yields orientation 2. That includes the empty
        // default for a missing key, and "Portrait" with a capital P, because equals is
        // case-sensitive.
        String screenOrientation = ULTool.getConfigString("screen_orientation", "");

        // 1: portrait, 2: landscape
        int orientation = screenOrientation.equals("portrait") ? 1 :
                2;
        AdSlot.Builder builder = new AdSlot.Builder();
        // The code id is the ad id given to the constructor.
        builder.setCodeId(getAdvId());
        builder.setSupportDeepLink(true);
        builder.setUserID(ULUserId.get(activity));
        builder.setOrientation(orientation);
        builder.setAdLoadType(TTAdLoadType.PRELOAD); //设置新的广告加载类型
        adSlot = builder.build();
        // The native loader is bound to the activity that was current at init.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // For example, code 5 with message "timeout" becomes "code:5;msg:timeout".
                String errorMsg = "code:" + code + ";msg:" + message;
                LogUtil.debug(TAG, "onError: " + errorMsg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onError", getAdvId(), errorMsg));
                // Stored so that showAdv can pass the same text to the game while loadState stays
                // 3.
                errorMessage = errorMsg;
                setLoadState(3);
                AdvEventHelper.markLoadFailed(getAdvKey());
                AdvEventHelper.reportLoadFailed(getAdvKey(), errorMsg);
                // retryLoadAdv is a base-class method. It runs only after the failure has been
                // marked and reported.
                retryLoadAdv();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.info(TAG, "onRewardVideoAdLoad");
                // A null ad takes the same path as onError, with the fixed message "no ad".
                if (ad == null) {
                    AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onError", getAdvId(), "no ad"));
                    errorMessage = "no ad";
                    setLoadState(3);
                    AdvEventHelper.markLoadFailed(getAdvKey());
                    AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                    retryLoadAdv();
                    return;
                }
                // Success is reported before the ad is queued. loadState is not set to 1 here;
                // that happens in onRewardVideoCached.
                AdvEventHelper.reportLoadSuccess(getAdvKey());
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onRewardVideoAdLoad", getAdvId()));
                adCache.add(ad);
                // The listener writes to the module's fields, not the ad's. The flags therefore
                // track whichever ad showAdv last started.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClose() {
                        LogUtil.info(TAG, "onAdClose: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClose", getAdvId()));
                        // The close callback can fire more than once for one show. The closed flag
                        // lets only the first call report the reward result, hide the full-screen
                        // state and start the next load. The flag is cleared again in showAdv().
                        if (!closed) {
                            closed = true;
                            // The outcome depends on the value rewarded holds at close time.
                            // onRewardVerify, onRewardArrived and onVideoComplete each overwrite
                            // it, so the last one to run decides. For example, onVideoComplete
                            // sets true and a later onRewardArrived(false) sets it back to false.
                            if (!rewarded) {
                                AdvEventHelper.reportRewardFail(getAdvKey(), AdvEventHelper.notRewardedMessage, getShowParams());
                            } else {
                                AdvEventHelper.reportRewardSuccess(getAdvKey(), "展示广告成功", null, getShowParams());
                                // The game-side reward hook runs only after the success report.
                                onAdvRewarded();
                            }
                            AdvEventHelper.onFullScreenClose();
                            setShowing(false);
                            AdvEventHelper.reportClose(getAdvKey(), getShowParams());
                            // Loading the next ad right after closing keeps one ad prepared for
                            // the next showAdv() call.
                            loadAdv();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.info(TAG, "onAdShow: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdShow", getAdvId()));
                        // Paired with onFullScreenClose, which is called from onAdClose and
                        // onVideoError.
                        AdvEventHelper.onFullScreenShow();
                        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.info(TAG, "onAdVideoBarClick: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClick", getAdvId()));
                        // Reports the click once per show, because showAdv resets clicked before
                        // each show.
                        if (!clicked) {
                            clicked = true;
                            AdvEventHelper.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        LogUtil.info(TAG, "onRewardVerify: ");
                        // Overwrites any earlier value, including a true set by onVideoComplete.
                        rewarded = rewardVerify;

                    }
                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        LogUtil.info(TAG, "onRewardArrived: isRewardValid:" + isRewardValid+";rewardType:"+rewardType+";extraInfo:"+extraInfo.toString());
                        // This callback calls toString() on extraInfo, so it needs a non-null
                        // bundle. The toast is shown only for a valid reward.
                        rewarded = isRewardValid;
                        if (isRewardValid) {
                            ULTool.showToast(NorroViaManager.getActivity(), "恭喜获得奖励");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.info(TAG, "onSkippedVideo");
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.info(TAG, "onVideoComplete: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onVideoComplete", getAdvId()));
                        // Finishing the video counts as rewarded unless a later reward callback
                        // reports otherwise.
                        rewarded = true;
                    }

                    @Override
                    public void onVideoError() {
                        LogUtil.debug(TAG, "onVideoError");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onVideoError", getAdvId()));
                        // Ends the full-screen and showing state here and reports a show failure
                        // instead of a reward result.
                        AdvEventHelper.onFullScreenClose();
                        setShowing(false);
                        sendEvent("eventShowToutiaoAdvCallBack", "play error");
                        onShowFailed(getShowParams(), "play error");
                        // A playback error is treated like a load failure. State 3 makes showAdv()
                        // report errorMessage until the retry succeeds.
                        setLoadState(3);
                        retryLoadAdv();
                    }
                });
                //使用SDK自带的下载框架来实现应用的下载 (4: download interaction type)
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtil.info(TAG, "onIdle: 点击下载");
                            downloading = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadActive: 下载中，点击下载区域暂停");
                            if (!downloading) {
                                downloading = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadPaused: 下载暂停，点击下载区域继续");
                            // Uses the current activity at callback time, which may differ from
                            // the one used at init.
                            ULTool.showToast(NorroViaManager.getActivity(), "下载暂停，点击下载区域继续");
                            downloading = false;
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.debug(TAG, "onDownloadFailed: 下载失败，点击下载区域重新下载");
                            // Only shows a toast; the downloading flag keeps its previous value.
                            ULTool.showToast(NorroViaManager.getActivity(), "下载失败，点击下载区域重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "onDownloadFinished: 下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogUtil.info(TAG, "onInstalled: 安装完成，点击下载区域打开");
                        }
                    });
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                LogUtil.info(TAG, "onRewardVideoCached:" + ad.getRewardVideoAdType());
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onRewardVideoCached", getAdvId()));
                // The module reports ready only once the video is cached, not when the ad object
                // first arrives.
                setLoadState(1);
            }

            @Override
            public void onRewardVideoCached() {
                // This overload only logs and leaves loadState unchanged.
                LogUtil.info(TAG, "onRewardVideoCached");
            }

        };
        // Starts the first load as soon as the listener exists, so an ad can be queued before the
        // first showAdv.
        loadAdv();
    }

    @Override
    protected void onLoadAdv() {
        // A new request goes out only when the queue is empty. Otherwise the queued ad is marked
        // ready and no load is made.
        if (!adCache.isEmpty()) {
            LogUtil.info(TAG, "有广告缓存，不加载新的");
            setLoadState(1);
        } else {
            adNative.loadRewardVideoAd(adSlot, adListener);
        }
    }

    /**
     * Resuming retries initAdv(), which does nothing once initialized is already set.
     */
    @Override
    protected void onResume() {
        // Any missing activity at startup is retried here.
        initAdv();
    }

    @Override
    protected void onPause() {
    }

    @Override
    public String onStringRequest(String key) {
        // No string keys are handled by this module.
        return null;
    }

    @Override
    public JsonObject onJsonRequest(JsonObject param) {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling only clears the flag. An initialized module keeps its slot, listener and
        // queued ads, and showAdv still checks only initialized.
        this.sdkInitialized = enabled;
        if (enabled) {
            initAdv();
        }
    }

    @Override
    public void showAdv(JsonObject param) {
        // showAdv() can be called before the activity exists or while the module is disabled. In
        // that case initAdv() has not run, so it fails without touching the queue.
        if (!initialized) {
            LogUtil.debug(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            sendEvent("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            onShowFailed(param, "adv not init");
            return;
        }
        // State 2 is reported to the game as "adv is loading".
        if (loadState == 2) {
            LogUtil.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(param, "adv is loading");
            return;
        }
        // State 3 is set by a load error, a null ad or a playback error. It forwards the stored
        // errorMessage.
        if (loadState == 3) {
            LogUtil.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(param, errorMessage);
            return;
        }
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", getAdvId()));
        // The showing state and params are set before the ad starts, so every callback reports
        // with these params.
        setShowing(true);
        setShowParams(param);
        // These three flags are cleared before the show so that the callbacks of this show start
        // fresh.
        clicked = false;
        rewarded = false;
        closed = false;
        // poll removes the ad, so each ad is shown at most once. An empty queue returns null
        // instead of throwing.
        TTRewardVideoAd ad = adCache.poll();
        if (ad != null) {
            // Plays on the current activity, not necessarily the one given to createAdNative.
            ad.showRewardVideoAd(NorroViaManager.getActivity());
        } else {
            LogUtil.debug(TAG, "adv not ready");
            sendEvent("eventShowToutiaoAdvCallBack", "adv not ready");
            onShowFailed(getShowParams(), "adv not ready");
            // Undoes the showing state set above because nothing was shown, then loads so a later
            // call can succeed.
            setShowing(false);
            loadAdv();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the loader.
        if(adNative!=null){
            adNative=null;
        }
        // Each ad still in the queue has its mediation resources destroyed.
        for (TTRewardVideoAd cachedAd : adCache) {
            if (cachedAd != null) {
                cachedAd.getMediationManager().destroy();
            }
        }

    }

    @Override
    public void onEvent(JsonValue config) {
    }

    @Override
    public String getModuleName() {
        // Reports the simple name of ULAdvMToutiao, not of this class, as the module name.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String onStringQuery(String name) {
        // No named queries are answered by this module.
        return null;
    }
}
