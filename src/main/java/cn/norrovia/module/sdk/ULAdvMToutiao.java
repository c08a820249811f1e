/*
 * Starts the TTAdSdk ad SDK and routes show requests to per-slot ad objects. onInitModule
 * registers show listeners, creates the shared NativeAdvManager, and reads app id, app name,
 * mediation flag and privacy flags from config. It then builds a TTAdConfig, calls init and then
 * start. The start callback reports success or failure through onSdkInitialized to every ad object
 * listed under this class's simple name in AdvDispatcher.advObjectMap. Each show event is resolved
 * to an ad object by a key built from this class's name, the ad type and the event's param.
 */
package cn.norrovia.module.sdk;

import androidx.annotation.Nullable;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvObject;
import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.base.adv.NativeAdvManager;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.ULOAID;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.eclipsesource.json.JsonObject;

import sdk.core.event.EventBus;
import sdk.core.event.EventMessage;

import java.util.ArrayList;

public class ULAdvMToutiao extends ULAdvBase {

    private static final String TAG = "ULAdvMToutiao";
    private static NativeAdvManager advManager;
    public static final String ADV_TYPE = "ULMToutiaoAdv";
    public static final String NATIVE_ADV_TYPE = "ULMToutiaoNativeAdv";
    /**
     * Stays empty unless start fails; the banner falls back to "adv not init" while it is empty.
     */
    public static String initErrorMsg = "";

    /**
     * A null error gives fixed text; otherwise the code and message go through formatErrorCode.
     */
    public static String getErrorMessage(CSJAdError error) {
        return error != null ? formatErrorCode(error.getCode(), error.getMsg()) : "未知错误";
    }

    public static NativeAdvManager getAdvManager() {
        return advManager;
    }

    /**
     * Replaces the static manager on each call, so getAdvManager returns the one from the latest
     * onInitModule, and null before any.
     */
    private void initAdvManager() {
        advManager = new NativeAdvManager();
    }

    /**
     * Each privacy flag counts as allowed only when it equals exactly 1, so 0, 2 or -1 all deny;
     * with a null forbidUserInfo no controller is built and customController receives null.
     */
    private static TTAdConfig buildAdConfig(String appid, String appName, boolean isOpenMediation, JsonObject forbidUserInfo) {
        TTCustomController ttCustomController = null;
        if (forbidUserInfo != null) {
            // 用户隐私相关开关，可选值为1/0，1表示允许，0表示禁止
            int useLocation = ULTool.getJsonInt(forbidUserInfo, "useLocation", 0);
            // Missing keys default to 0 (deny), except useAndroidId and useWriteExternal, which
            // default to 1.
            int usePhoneState = ULTool.getJsonInt(forbidUserInfo, "usePhoneState", 0);
            int useWifiState = ULTool.getJsonInt(forbidUserInfo, "useWifiState", 0);
            int useAppList = ULTool.getJsonInt(forbidUserInfo, "useAppList", 0);
            int useAndroidId = ULTool.getJsonInt(forbidUserInfo, "useAndroidId", 1);
            int useWriteExternal = ULTool.getJsonInt(forbidUserInfo, "useWriteExternal", 1);
            int useRecordAudio = ULTool.getJsonInt(forbidUserInfo, "useRecordAudio", 0);
            // The controller captures the ints read above, so its answers are fixed when the
            // config is built; changing the config later needs a new build.
            ttCustomController = new TTCustomController() {

                @Nullable
                @Override
                public String getDevOaid() {
                    // The OAID is fetched on every call rather than captured at build time.
                    return ULOAID.getOAID();
                }

                @Override

                public boolean isCanUseLocation() {
                    //是否允许穿山甲广告sdk获取用户的地理位置
                    return useLocation == 1;
                }

                @Override
                public boolean alist() {
                    //是否允许穿山甲广告sdk获取应用列表
                    return useAppList == 1;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    //是否允许穿山甲广告sdk获取手机状态权限
                    return usePhoneState == 1;
                }

                @Override
                public boolean isCanUseWifiState() {
                    //是否允许穿山甲广告sdk获取网络状态信息权限
                    return useWifiState == 1;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    //是否允许穿山甲广告sdk获取外部存储权限
                    return useWriteExternal == 1;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    //是否允许穿山甲广告sdk获取android id权限
                    return useAndroidId == 1;
                }

                @Override
                public boolean isCanUsePermissionRecordAudio() {
                    //是否允许穿山甲广告sdk获取录音权限
                    return useRecordAudio == 1;
                }
            };
        }
        return new TTAdConfig.Builder()
                .appId(appid)
                .appName(appName)
                .useTextureView(true) //使用TextureView控件播放视频
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(LogUtil.isDebug())  //调试日志开关
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                .useMediation(isOpenMediation)// 使用聚合代码为true
                .customController(ttCustomController)
                .supportMultiProcess(false)//是否支持多进程
                .build();
    }

    /**
     * For example (20001, "no fill") gives "code=20001;msg=no fill"; a null msg prints as
     * "msg=null".
     */
    public static String formatErrorCode(int code, String msg) {
        return String.format("code=%d;msg=%s", code, msg);
    }

    @Override
    public void onInitModule() {
        LogUtil.info(TAG, "onInitModule!");
        // Listeners are registered first, so show events are heard even before the SDK start
        // result arrives.
        registerEvents();
        initAdvManager();
        String appid = ULTool.getConfigString("s_sdk_adv_toutiao_appid", "");
        String appName = ULTool.getConfigString("app_name", "");
        // A missing key enables mediation; only the value 1 turns it on.
        int isOpenMediation = ULTool.getConfigInt("i_sdk_adv_toutiao_use_meidation", 1);
        JsonObject forbidUserInfo = ULTool.getConfigJsonObject("o_sdk_adv_mtoutiao_forbid_user_info", null);
        TTAdSdk.init(NorroVia.getApplication(), buildAdConfig(appid, appName, isOpenMediation == 1, forbidUserInfo));
        //SDK启动结果回调
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LogUtil.info(TAG, "init sdk:success");
                onSdkInitialized(true);
            }

            @Override
            public void fail(int code, String msg) {
                // Set before onSdkInitialized(false) runs, so the message is already in place when
                // ad objects learn of the failure.
                initErrorMsg = String.format("init sdk:fail:code=%d;errorMsg=%s", code, msg);
                LogUtil.error(TAG, initErrorMsg);
                onSdkInitialized(false);
            }
        });

        // Logged right after start is called, not after its callback, so this runs whether start
        // later succeeds or fails.
        LogUtil.info(TAG, "onInitModule:" + "当前穿山甲sdk版本号为：" + TTAdSdk.getAdManager().getSDKVersion());
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(TAG, "onInitModule", "CSJ SDK Version:", TTAdSdk.getAdManager().getSDKVersion()));
    }

    @Override
    public JsonObject onJsonRequest(JsonObject json) {
        return null;
    }

    @Override
    public void onSdkInitialized(boolean isSuccess) {
        // A null list means no ad objects are registered for this module, and nothing happens; an
        // empty list also notifies nobody.
        ArrayList<ULAdvObjectBase> list = AdvDispatcher.advObjectMap.get(ULAdvMToutiao.class.getSimpleName());
        if (list == null) {
            return;
        }
        for (ULAdvObjectBase obj : list) {
            obj.onSdkInitResult(isSuccess);
        }
    }

    @Override
    public String onStringRequest(String paramJson) {
        return null;
    }

    @Override
    public String onStringQuery(String json) {
        return null;
    }

    @Override
    public void registerEvents() {
        // Each of the ten types gets its own event name, e.g. "Banner" gives
        // "eventShowMToutiaoBannerAdv".
        String[] advTypes = {"Inter", "Video", "Banner", "Banner300_250", "Banner300_150",
                "InterVideo", "InterFull", "NativeInter", "NativeBanner", "NativeEmbed"};
        for (final String advType : advTypes) {
            EventBus.getInstance().addListener("eventShowMToutiao" + advType + "Adv", -1, new EventMessage.EventListener() {
                @Override
                public void onEvent(EventMessage msg) {
                    // Marked handled before the lookup, so an event with an unknown param still
                    // counts as handled.
                    msg.markHandled();
                    JsonObject jsonObject = (JsonObject) msg.data;
                    String param = ULTool.optString(jsonObject, "param", "");
                    // With advType "Banner" and param "123" the key is "ULAdvMToutiaoBanner_123",
                    // the same key the banner constructor builds for codeId "123".
                    String advKey = ULAdvMToutiao.class.getSimpleName() + advType + "_" + param;
                    AdvObject obj = AdvDispatcher.findAdvObject(advKey);
                    if (obj == null) {
                        ULTool.showToast(NorroViaManager.getActivity(), "该参数无对应的广告对象，请检查是否与cop配置的参数一致相响应模板是否有正常使用");
                        return;
                    }
                    obj.showAdv(jsonObject);
                }
            });
        }
    }

    /**
     * The SDK, the event listeners and the static advManager are all left in place.
     */
    @Override
    public void onDestroy() {

    }

}
