/*
 * Wraps one full-screen interstitial video placement of the ad SDK in the framework's ad-object
 * lifecycle. initAdv builds a single AdSlot and a single load listener, then starts the first
 * load. Loaded ads wait in a FIFO queue, and showAdv takes one out and plays it. Load callbacks
 * set the shared loadState and errorMessage that showAdv checks before it shows anything. Closing
 * an ad clears the showing flag and starts the next load, so the load, show, close, reload cycle
 * runs by itself once init has succeeded.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.ULAdvObjectBase;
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

public class ULAdvMToutiaoInterVideo extends ULAdvObjectBase {
    private static final String TAG = ULAdvMToutiaoInterVideo.class.getSimpleName();//类名
    /**
     * showAdv resets this, so a click is reported at most once per show even when the bar is
     * tapped several times.
     */
    private boolean barClicked = false;  // 是否点击title
    private TTAdNative adNative;
    private TTAdNative.FullScreenVideoAdListener adListener;
    private AdSlot adSlot;
    /**
     * onLoadAdv requests an ad only when this queue is empty, so ads are normally added one at a
     * time and showAdv takes them out in arrival order.
     */
    private Queue<TTFullScreenVideoAd> adQueue = new ArrayBlockingQueue<>(4);//先进先出队列
    /**
     * Set true while a download is active and false on idle or pause.
     */
    private boolean downloading;

    public ULAdvMToutiaoInterVideo(String id) {
        // The key is the class name, an underscore and the id. For id "123" it is
        // "ULAdvMToutiaoInterVideo_123".
        super(id, AdvEventHelper.AdvType.interVideo.name(), String.format("%s%s%s", ULAdvMToutiaoInterVideo.class.getSimpleName(), "_", id));
        setSdkName("ULMToutiaoAdv");
        setShowType(AdvEventHelper.ShowType.fullscreen.name());
    }

    /**
     * 子类进行初始化操作
     */
    @Override
    protected void initAdv() {
        // Without an activity nothing is set up and initialized stays false, so a later retryInit
        // can try again.
        Activity activity = NorroViaManager.getActivity();
        if (activity == null) {
            return;
        }
        //判断广告是否开启
        if (!sdkInitialized) {
            // sdkInitialized is set through setEnabled, which calls this method again when it
            // becomes true.
            return;
        }
        //判断是否初始化
        if (initialized) {
            // Guards against a second slot, listener and load when setEnabled and retryInit both
            // call in.
            return;
        }
        //设置已经初始化
        initialized = true;

        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "initAdv", getAdvId()));
        // Any value other than "portrait", including the "" default for a missing key, selects 2
        // (landscape).
        String screenOrientation = ULTool.getConfigString("screen_orientation", "");
        int orientation = screenOrientation.equals("portrait") ? 1 : 2;//全屏广告展示的orientation，竖屏传入1，横屏传入2，这里需要和当前应用的横竖屏一致。
        //创建一个 AdSlot，这里设置了广告位ID和全屏视频字样。
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder();
        adSlotBuilder.setCodeId(getAdvId());
        adSlotBuilder.setSupportDeepLink(true);
        adSlotBuilder.setOrientation(orientation);
        //设置广告的拉取方式为预加载（缓存）
        adSlotBuilder.setAdLoadType(TTAdLoadType.PRELOAD);
        // The slot is built once and reused for every later request from onLoadAdv.
        adSlot = adSlotBuilder.build();

        //创建全屏广告的管理类TTAdNative，需要保留 TTAdNative 的强引用，否则回调将无法收到
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // A single listener instance serves every load request made through onLoadAdv.
        adListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                String msg = "errCode=" + errCode + ";errMsg=" + errMsg;
                LogUtil.error(TAG, "onError:" + msg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onError", getAdvId(), msg));
                // Kept so showAdv can pass the same message to onShowFailed while loadState is 3.
                errorMessage = msg;
                setLoadState(3);
                AdvEventHelper.markLoadFailed(getAdvKey());
                AdvEventHelper.reportLoadFailed(getAdvKey(), errorMessage);
                // The retry is delegated to the base class, which decides when the next attempt
                // runs.
                retryLoadAdv();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtil.info(TAG, "onFullScreenVideoAdLoad:");
                // A null ad is handled exactly like onError: state 3, failure reported, retry.
                if (ad == null) {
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
                // Queuing does not change loadState. The state becomes 1 only when
                // onFullScreenVideoCached fires.
                adQueue.add(ad);
                //设置全屏广告状态回调
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtil.info(TAG, "onAdShow: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdShow", getAdvId()));
                        // Paired with onFullScreenClose in onAdClose, which brackets the time the
                        // full-screen ad covers the app.
                        AdvEventHelper.onFullScreenShow();
                        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.info(TAG, "onAdVideoBarClick: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClick", getAdvId()));
                        if (!barClicked) {
                            barClicked = true;
                            AdvEventHelper.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                        }
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.info(TAG, "onAdClose: ");
                        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onAdClose", getAdvId()));
                        AdvEventHelper.onFullScreenClose();
                        // Showing is cleared before loadAdv so the reload is not blocked or
                        // skipped by a still-showing state.
                        setShowing(false);
                        loadAdv();// 加载新的广告数据
                        // The close report uses the show params stored by showAdv for this show.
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
                //设置下载监听事件，仅对下载类广告（交互类型4）生效
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtil.info(TAG, "showFullVideoAdv----onIdle: 点击下载");
                            downloading = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "showFullVideoAdv----onDownloadActive: 下载中，点击下载区域暂停");
                            if (!downloading) {
                                downloading = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.info(TAG, "showFullVideoAdv----onDownloadPaused: 下载暂停，点击下载区域继续");
                            // The toast uses the activity current at pause time, not the one
                            // captured in initAdv.
                            ULTool.showToast(NorroViaManager.getActivity(), "下载暂停，点击下载区域继续");
                            downloading = false;
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.error(TAG, "showFullVideoAdv----onDownloadFailed: 下载失败，点击下载区域重新下载");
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
                // State 1 means ready. showAdv rejects only states 2 and 3.
                setLoadState(1);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Only logs. The ready state comes from the no-argument overload above.
                LogUtil.info(TAG, "onFullScreenVideoCached:" + ad.getFullVideoAdType());
            }
        };

        // The first load runs last because onLoadAdv needs both adNative and adListener in place.
        loadAdv();
    }

    /**
     * 重启初始化
     */
    @Override
    protected void retryInit() {
        // Does nothing once initialized is true. It repeats the setup only after an earlier
        // attempt returned early.
        initAdv();
    }

    /*
     * 子类实现广告加载操作
     */
    @Override
    protected void onLoadAdv() {
        // A queued ad is reused instead of requesting another. After a close with one ad still
        // queued, state returns to 1 at once.
        if (!adQueue.isEmpty()) {
            LogUtil.info(TAG, "有广告缓存，不加载新的");
            setLoadState(1);
            return;
        }
        //请求广告，调用 FullScreen 广告异步请求接口
        if (adNative != null) {
            // adNative is null before init succeeds and after onDestroy, and then no request is
            // made.
            adNative.loadFullScreenVideoAd(adSlot, adListener);
        }
    }

    @Override
    protected void onPause() {

    }

    /**
     * 展示广告
     */
    @Override
    public void showAdv(JsonObject advExtra) {
        // The checks run in order: not initialized, then loading (2), then failed (3). Only after
        // all pass is the show state changed.
        if (!initialized) { // 对象未创建
            LogUtil.error(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            sendEvent("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            onShowFailed(advExtra, !TextUtils.isEmpty(ULAdvMToutiao.initErrorMsg) ? ULAdvMToutiao.initErrorMsg : "adv not init");
            return;
        }
        if (loadState == 2) { // 广告加载中
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(advExtra, "adv is loading");
            return;
        }
        if (loadState == 3) { // 广告加载失败，不展示
            LogUtil.error(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(advExtra, errorMessage);
            return;
        }
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", getAdvId()));
        // 复位变量
        barClicked = false;
        setShowParams(advExtra);
        // Showing is set before the queue is read and cleared again below when no ad is available.
        setShowing(true);
        // poll removes the ad, so each loaded ad is played at most once.
        TTFullScreenVideoAd ad = adQueue.poll();
        if (ad != null) {
            ad.showFullScreenVideoAd(NorroViaManager.getActivity());
        } else {
            LogUtil.error(TAG, "adv not ready");
            sendEvent("eventShowToutiaoAdvCallBack", "adv not ready");
            // getShowParams returns the advExtra stored just above, so this matches the earlier
            // failure paths.
            onShowFailed(getShowParams(), "adv not ready");
            setShowing(false);
            // The queue is empty here, so this issues a fresh request through onLoadAdv.
            loadAdv();
        }
    }

    /**
     * 释放所有资源
     */
    @Override
    public void onDestroy() {
        // After this, onLoadAdv sends no further requests. initialized stays true, so initAdv does
        // not rebuild it.
        if (adNative != null) {
            //avoid to leak
            adNative = null;
        }
    }

    /**
     * 响应上层事件,子类重写
     */
    @Override
    public void onEvent(JsonValue event) {

    }


    @Override
    public JsonObject onJsonRequest(JsonObject advExtra) {
        // Requests are not handled by this ad type. The string request and query methods below
        // also return null.
        return null;
    }

    /**
     * 获取值,子类重写
     */
    @Override
    public String onStringRequest(String command) {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling only clears the flag. Queued ads and the SDK objects stay in place.
        this.sdkInitialized = enabled;
        if (enabled) {
            initAdv();
        }
    }

    @Override
    public String getModuleName() {
        // Reports the shared module name, so this object is grouped with the other ad types of
        // that module.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String onStringQuery(String command) {
        return null;
    }


}
