/*
 * Shows a native splash ad over the splash activity. showAdv starts a 3000 ms request timeout and
 * then asks the shared NativeAdvManager for a native ad. The timeout and the load callbacks
 * coordinate through requestTimer, so a result is acted on only while that timer is still pending.
 * On success, showNativeAd inflates a portrait or landscape layout over the activity, fills in the
 * image, title, description and source, records them in clickEventJson, and starts a one-second
 * countdown. Reaching zero or tapping skip ends the splash through finishSplash. Clicks are
 * reported both from the view's own listener and from an event-bus listener registered in initAdv.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.LogUtil;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.NativeAdvLoader;
import cn.norrovia.base.adv.NativeAdvConfig;
import cn.norrovia.base.adv.NativeLoaderFactory;
import cn.norrovia.base.adv.NativeAdvManager;
import cn.norrovia.base.adv.NativeAdvData;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.schedule.core.ScheduleManager;
import cn.norrovia.utils.trigger.callback.TriggerTask;
import cn.norrovia.utils.trigger.schedule.RepeatTrigger;
import cn.norrovia.utils.trigger.schedule.Trigger;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.eclipsesource.json.JsonObject;

import sdk.core.event.EventBus;
import sdk.core.event.EventMessage;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 穿山甲原生开屏
 */
public class ULAdvMToutiaoNativeSplash extends ULAdvMToutiaoNativeBase {
    private final static String TAG = ULAdvMToutiaoNativeSplash.class.getSimpleName();
    /**
     * Countdown label from the most recently inflated layout; startCountdown writes to it, so it
     * must be set before the countdown starts.
     */
    private TextView timeText;
    /**
     * Seconds left on the visible countdown; it counts down from 5 and is set back to 5 once it
     * reaches zero and at each show, so a later show starts again from 5.
     */
    private int countdownSeconds = 5;
    /**
     * Request params from the latest successful load; the event-bus click listener reports against
     * them, so it stays null until a load succeeds.
     */
    private JsonObject adObject;

    /**
     * Set in initAdv; showAdv uses it after checking sdkInitialized, which setEnabled(true) sets
     * together with running initAdv.
     */
    private NativeAdvManager advManager;
    /**
     * Built fresh in showNativeAd from the shown ad's fields and used by both click paths; it
     * stays null until an ad is shown.
     */
    private JsonObject clickEventJson;
    /**
     * Holds the title of the last shown ad; it and the next three fields fill clickEventJson.
     */
    private String title = "";
    private String desc = "";
    private String imageUrl = "";
    private String targetTitle = "";

    public ULAdvMToutiaoNativeSplash(String adId) {
        // The third argument is the class name joined to the ad id with an underscore; for
        // example, ad id 123 gives ULAdvMToutiaoNativeSplash_123.
        super(adId, AdvEventHelper.AdvType.splash.name(), String.format("%s%s%s", ULAdvMToutiaoNativeSplash.class.getSimpleName(), "_", adId));
    }


    /**
     * Schedules a single tick one second ahead under the name setTimeName. Each tick decrements
     * the count and re-arms by calling startCountdown again, so only one trigger is pending at a
     * time. Starting from 5, the label reads 4s, 3s, 2s, 1s and 0s over five seconds, and then the
     * count resets to 5.
     */
    private void startCountdown() {
        // Cancelling the same name first means that a new show, or the re-arm from a tick, never
        // leaves two countdowns running.
        ScheduleManager.getInstance().cancel("setTimeName");
        RepeatTrigger countdownTrigger = new RepeatTrigger("setTimeName", new Date(System.currentTimeMillis() + 1000), new TriggerTask() {
            @Override
            public void execute(Trigger trigger) {
                // The view update is posted to the main looper because Android views may only be
                // changed on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        timeText.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            startCountdown();
                        } else {
                            countdownSeconds = 5;
                            // If the splash activity reports itself paused, the countdown stops
                            // here without finishing the splash.
                            if (!ULSplashActivity.isSplashPaused()) finishSplash();
                        }
                    }
                });
            }
        });

        ScheduleManager.getInstance().schedule(countdownTrigger);
    }

    /**
     * Clears the showing flag at once, then finishes the splash 200 ms later on the main thread;
     * cancelling by name keeps repeated skip taps down to one pending finish.
     */
    private void scheduleDismiss() {
        setShowing(false);
        ScheduleManager scheduleManager = ScheduleManager.getInstance();
        final String eventName = "onNativeSplashAdDismissedDelay";
        scheduleManager.cancel(eventName);
        RepeatTrigger dismissTrigger = new RepeatTrigger(eventName, new Date(System.currentTimeMillis() + 200), new TriggerTask() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finishSplash();
                    }
                });
            }
        });

        ScheduleManager.getInstance().schedule(dismissTrigger);
    }

    /**
     * Inflates and adds views, so it has to run on the main thread. The ad object is cast to
     * TTNativeAd, so it assumes the registered loader produced that type.
     */
    private void showNativeAd(final Activity activity, final NativeAdvData adResult, final JsonObject jsonObject) {
        final TTNativeAd ttNativeAd = (TTNativeAd) adResult.getAdObject();
        //使用inflate方法获取xml对应的View对象，需要手动addView
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        String screenOrientation = ULTool.getConfigString("screen_orientation", "");
        // The landscape layout is picked only when the config value is exactly landscape; any
        // other value, or an empty one, gives portrait.
        int layoutResId = ResourceUtils.getLayoutId(activity, "landscape".equals(screenOrientation) ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait");
        final View nativeAdView = inflater.inflate(layoutResId, null);
        // addContentView places the ad above the activity's existing content rather than replacing
        // it.
        activity.addContentView(nativeAdView, layoutParams);

        timeText = nativeAdView.findViewById(ResourceUtils.getId(activity, "ul_native_time_text"));
        timeText.setText("5s");
        // Reset here as well, so a show that begins while an earlier countdown is midway starts
        // again from 5; startCountdown cancels the earlier trigger.
        countdownSeconds = 5;
        startCountdown();

        TextView skipText = nativeAdView.findViewById(ResourceUtils.getId(activity, "ul_native_skip_text"));
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown first, so its zero tick cannot call finishSplash again after
                // the skip.
                ScheduleManager.getInstance().cancel("setTimeName");
                scheduleDismiss();
            }
        });

        RelativeLayout contentLayout = nativeAdView.findViewById(ResourceUtils.getId(activity, "ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE);

        ImageView logoImage = nativeAdView.findViewById(ResourceUtils.getId(activity, "ul_native_logo_image"));
        imageUrl = getImageUrl(ttNativeAd);
        // Glide loads the image asynchronously into the logo view; the text fields below do not
        // wait for it.
        Glide.with(activity).load(getImageUrl(ttNativeAd)).into(logoImage);

        TextView titleText = nativeAdView.findViewById(ResourceUtils.getId(activity, "ul_native_title"));
        // Assigning inside setText keeps the field equal to the text on screen.
        titleText.setText(title = getTitle(ttNativeAd));

        TextView descText = nativeAdView.findViewById(ResourceUtils.getId(activity, "ul_native_desc"));
        descText.setText(desc = getDescription(ttNativeAd));

        targetTitle = getButtonText(ttNativeAd);
        String adSource = getSource(ttNativeAd);

        TextView adSourceText = activity.findViewById(ResourceUtils.getId(activity, "ul_native_ad_source"));
        // When the source is null or empty, the label keeps whatever visibility the layout gives
        // it.
        if (adSource != null && !"".equals(adSource)) {
            adSourceText.setText(adSource);
            adSourceText.setVisibility(View.VISIBLE);
        }
        ULSplashActivity.setAdvShown(true);
        // A new object per show means clicks always report the fields of the ad currently on
        // screen.
        clickEventJson = new JsonObject();
        clickEventJson.set("title", title);
        clickEventJson.set("desc", desc);
        clickEventJson.set("url", imageUrl);
        clickEventJson.set("targetTitle", targetTitle);
        clickEventJson.set("adSource", adSource);

        // A tap anywhere on the ad view forwards the click to the ad data and reports it against
        // the request params passed in here, not adObject.
        nativeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adResult.performClick();
                AdvEventHelper.sendResult(jsonObject, 1, "点击成功");
                AdvEventHelper.reportClick(getAdvKey(), "点击", clickEventJson, jsonObject);
            }
        });
        // With isModuleCheck set, the ad fields are only sent as an event string and the result
        // and show reports are skipped; the view and its click handling still stay in place.
        if (ULTool.optBoolean(jsonObject, "isModuleCheck", false)) {
            sendEvent("eventShowToutiaoAdvCallBack", clickEventJson.toString());
            return;
        }
        // The requester gets the ad fields first, then show success and show data are reported.
        AdvEventHelper.sendNativeResult(jsonObject, this.getAdvType(), 1, "加载原生广告数据成功", clickEventJson);
        AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", jsonObject);
        AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", clickEventJson, jsonObject);
    }


    private Timer requestTimer;
    private TimerTask requestTimerTask;

    /**
     * Reports a show failure when no load callback arrives within 3000 ms. The timer task cancels
     * itself on its first run, so the 1 ms period never repeats. A non-null requestTimer means
     * the request is still waiting, and the load callbacks check this before acting.
     */
    private void startRequestTimer(final JsonObject jsonObject) {
        LogUtil.info(TAG, "startSplashRequestTimer: 启动一个定时");
        requestTimer = new Timer();
        requestTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.info(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                cancelRequestTimer();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onShowFailed(jsonObject, "request time is too lang");
                    }
                });
            }
        };
        requestTimer.schedule(requestTimerTask, 3000L, 1L);
    }

    /**
     * Does nothing once the timer is gone: the timeout and a load callback may both get here at
     * about the same moment. After it returns, late load callbacks find requestTimer null and
     * are ignored.
     */
    private synchronized void cancelRequestTimer() {
        if (requestTimer == null) {
            return;
        }
        requestTimer.cancel();
        requestTimerTask.cancel();
        requestTimer = null;
        requestTimerTask = null;
    }

    /**
     * Registers a loader factory for this ad key only when none exists, so repeated enabling keeps
     * the first one; the event-bus click listener is added on every call.
     */
    @Override
    protected void initAdv() {
        initialized = true;
        advManager = ULAdvMToutiao.getAdvManager();
        if (advManager.getLoader(getAdvKey()) == null) {
            advManager.registerLoader(getAdvKey(), new NativeLoaderFactory() {
                @Override
                public NativeAdvLoader createLoader(Activity activity, String group, String key, NativeAdvConfig config) {
                    return new ToutiaoNativeLoader(activity, group, key, config);
                }
            });
        }
        registerClickListener();
    }

    private void registerClickListener() {
        // Handles click events sent on the bus under this name: it marks the message handled and
        // reports using adObject and clickEventJson from the latest load and show.
        EventBus.getInstance().addListener("eventOnToutiaoNativeSplashClick", -1, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage message) {
                message.markHandled();
                LogUtil.info(TAG, "点击");
                AdvEventHelper.sendResult(adObject, 1, "点击成功");
                AdvEventHelper.reportClick(getAdvKey(), "点击", clickEventJson, adObject);
            }
        });

    }
    /**
     * Only sets the activity's finished flag; no view is removed here.
     */
    public void finishSplash() {
        ULSplashActivity.setSplashFinished(true);
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void retryInit() {
    }

    /**
     * Returns silently when there is no splash activity. Without the SDK it reports a show failure
     * but does not call onShowFailed. Otherwise the timeout starts before the request, so a
     * request that never calls back still ends in onShowFailed.
     */
    @Override
    public void showAdv(final JsonObject jsonObject) {
        if (ULSplashActivity.instance == null) {
            LogUtil.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!sdkInitialized) {
            LogUtil.error(TAG, "sdk未初始化，或初始化失败");
            AdvEventHelper.reportShowFailed(getAdvKey(), "sdk未初始化，或初始化失败", jsonObject);
            return;
        }
        startRequestTimer(jsonObject);

        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", getAdvId()));
        advManager.requestNativeAdv(ULSplashActivity.instance, getAdvKey(), getAdvId(), jsonObject, new NativeAdvManager.LoadListener() {
            @Override
            public void onLoadFailed(JsonObject jsonObject, String groupId, String key, String msg) {
                LogUtil.error(TAG, "onLoadFailed:" + msg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onLoadFailed", getAdvId(), msg));
                // A callback that arrives after the activity is gone does nothing here; the
                // pending timeout will still report the failure.
                if (ULSplashActivity.instance == null) {
                    return;
                }
                // Acts only while the timeout is pending, because once the timeout fires the
                // failure has already been reported.
                if (requestTimer != null) {
                    LogUtil.debug(TAG, "定时任务内有回调，取消定时");
                    cancelRequestTimer();
                    onShowFailed(jsonObject, msg);
                }
            }

            @Override
            public void onLoadSuccess(JsonObject jsonObject, String groupId, String key, final NativeAdvData adResult) {
                LogUtil.info(TAG, "onLoadSuccess:" + key);
                // Stored before the activity and timeout checks, so it holds the params even when
                // the ad is then not shown.
                adObject = jsonObject;
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "showAdv", "onLoadSuccess", getAdvId()));
                if (ULSplashActivity.instance == null) {
                    return;
                }
                // A load that arrives after the 3000 ms timeout is dropped and never shown.
                if (requestTimer != null) {
                    LogUtil.debug(TAG, "定时任务内有回调，取消定时");
                    cancelRequestTimer();
                    setShowing(true);
                    showNativeAd(ULSplashActivity.instance, adResult, jsonObject);
                }

            }
        });
    }

    /**
     * Enabling runs initAdv every time; disabling only clears the flag, after which showAdv
     * reports failure.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        this.sdkInitialized = isEnabled;
        if (sdkInitialized) {
            initAdv();
        }
    }

    @Override
    public void onDestroy() {
    }

}
