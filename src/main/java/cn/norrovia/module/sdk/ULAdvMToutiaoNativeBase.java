/*
 * Base for native ad objects, which get their ad data through a shared native ad manager instead
 * of loading it themselves. initAdv registers a loader factory for this object's key with that
 * manager. Each showAdv asks the manager for an ad, turns it into a JSON of title, description,
 * image URL, button text and source, and reports and forwards that JSON. Later refresh and click
 * events from the UI look the data up again by advId, and a click removes it from the manager.
 * Static helpers fill in defaults for missing ad fields.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.adv.NativeAdvConfig;
import cn.norrovia.base.adv.NativeLoaderFactory;
import cn.norrovia.base.adv.NativeAdvLoader;
import cn.norrovia.base.adv.AdvEventHelper;
import cn.norrovia.base.adv.NativeAdvManager;
import cn.norrovia.base.adv.NativeAdvData;
import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.List;

public class ULAdvMToutiaoNativeBase extends ULAdvNativeObjectBase {
    /**
     * These three defaults replace a null or empty title, description or button text in the
     * getters below.
     */
    private static final String DEFAULT_TITLE = "广告";
    private static final String DEFAULT_DESCRIPTION = "哇!这个实在太棒啦!";
    private static final String DEFAULT_BUTTON_TEXT = "查看广告";
    private NativeAdvManager adManager;
    /**
     * Maps advId to the tag given at show time, so onClick can supply the tag when the click event
     * lacks one.
     */
    private HashMap<String, String> advTags = new HashMap<>();

    public ULAdvMToutiaoNativeBase(String id, String group, String key) {
        super(id, group, key);
        setSdkName("ULMToutiaoNativeAdv");
    }

    public static String getSource(TTNativeAd ad) {
        //获取广告的创意或来源，为空时返回空串
        String advSource = ad.getSource();
        if (advSource == null) {
            advSource = "";
        }
        return advSource;
    }

    public static String getDescription(TTNativeAd ad) {
        //获取描述，为空时使用默认值
        String description = ad.getDescription();
        if (description == null || "".equals(description)) {
            description = DEFAULT_DESCRIPTION;
        }
        return description;
    }

    public static String getButtonText(TTNativeAd ad) {
        String ctaText = ad.getButtonText();
        if (ctaText == null || "".equals(ctaText)) {
            ctaText = DEFAULT_BUTTON_TEXT;
        }
        return ctaText;
    }

    public static String getTitle(TTNativeAd ad) {
        //获取广告标题，为空时使用默认值
        String title = ad.getTitle();
        if (title == null || "".equals(title)) {
            title = DEFAULT_TITLE;
        }
        return title;
    }

    /**
     * The icon URL is preferred, and the first list image is the fallback. For example, with an
     * invalid icon and a valid first image with URL "u", the result is "u".
     */
    public static String getImageUrl(TTNativeAd ad) {
        //获取广告信息图片
        if (ad == null) {
            return "";
        }
        TTImage icon = ad.getIcon();
        String url = "";
        if (icon != null && icon.isValid()) {
            url = icon.getImageUrl();
        }

        // Also reached when the icon is valid but its URL is null or empty.
        if (url == null || "".equals(url)) {
            List<TTImage> list = ad.getImageList();
            if (list != null && list.size() > 0) {
                TTImage image = list.get(0);
                if (image != null && image.isValid()) {
                    url = image.getImageUrl();
                }

            }
        }
        // A null URL from either image still yields "".
        if (url == null) {
            url = "";
        }
        return url;
    }

    /**
     * 子类进行初始化操作
     */
    @Override
    protected void initAdv() {
        if (NorroViaManager.getActivity() == null) {
            return;
        }
        //判断广告是否开启
        if (!sdkInitialized) {
            return;
        }
        //判断是否初始化
        if (initialized) {
            return;
        }
        //设置已经初始化
        initialized = true;

        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(getLogTag(), "initAdv", getAdvType(), getAdvId()));
        // Marked ready right away, since each ad is fetched on demand in showAdv and onLoadAdv
        // does nothing.
        setLoadState(1);

        // The manager instance is shared by every native ad object of this module.
        adManager = ULAdvMToutiao.getAdvManager();
        NativeAdvLoader nativeAdv = adManager.getLoader(getAdvKey());
        // The factory is registered only when no loader exists under this key, so a repeated init
        // keeps the existing one.
        if (nativeAdv == null) {
            adManager.registerLoader(getAdvKey(), new NativeLoaderFactory() {
                @Override
                public NativeAdvLoader createLoader(Activity activity, String group, String key, NativeAdvConfig config) {
                    // The manager calls this when it needs a loader, passing the activity, group,
                    // key and config.
                    return new ToutiaoNativeLoader(activity, group, key, config);
                }
            });
        }
    }

    /*
     * 子类实现广告加载操作
     */
    @Override
    protected void onLoadAdv() {
    }

    @Override
    protected void onPause() {

    }

    /**
     * 重启初始化
     */
    @Override
    protected void retryInit() {
        initAdv();
    }

    /**
     * 展示广告
     */
    @Override
    public void showAdv(JsonObject advExtra) {
        // initialized also guarantees that adManager was set, which the request below depends on.
        if (!initialized) { // 对象未创建
            LogUtil.error(getLogTag(), "初始化还未完成,无法展示广告");
            sendEvent("eventShowToutiaoAdvCallBack", "初始化还未完成,无法展示广告");
            onShowFailed(advExtra, "初始化还未完成,无法展示广告");
            return;
        }
        // A missing advId is stored under "". A later show with the same advId replaces the
        // earlier tag.
        String advId = ULTool.optString(advExtra, "advId", "");
        String tag = ULTool.optString(advExtra, "tag", "");
        advTags.put(advId, tag);

        setShowParams(advExtra);
        AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(getLogTag(), "showAdv", getAdvType(), getAdvId()));
        final Activity activity = NorroViaManager.getActivity();
        // Each show issues a new request. The callbacks arrive later and use the JSON the manager
        // passes back, not advExtra directly.
        adManager.requestNativeAdv(activity, getAdvKey(), getAdvId(), advExtra, new NativeAdvManager.LoadListener() {
            @Override
            public void onLoadFailed(JsonObject jsonObject, String groupId, String key, String errMsg) {
                LogUtil.error(getLogTag(), "onLoadFailed: arg = " + key + "; errMsg = " + errMsg);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(getLogTag(), "showAdv", "onLoadFailed", getAdvType(), key, errMsg));
                onShowFailed(jsonObject, errMsg);
            }

            @Override
            public void onLoadSuccess(JsonObject jsonObject, String groupId, final String key, final NativeAdvData adv) {
                LogUtil.info(getLogTag(), "onLoadSuccess:" + key);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(getLogTag(), "showAdv", "onLoadSuccess", getAdvType(), key));
                setShowing(true);
                // Lets the next onRefresh push data to the UI once.
                setNeedReset(true);
                // The manager's ad object is expected to be the SDK's native ad, as the getters
                // below require.
                final TTNativeAd ad = (TTNativeAd) adv.getAdObject();
                // Example: an ad with an empty title and no source gives title "广告" and adSource
                // "".
                JsonObject values = new JsonObject();
                String advTitle = getTitle(ad);
                values.set("title", advTitle);
                final String advDescription = getDescription(ad);
                values.set("desc", advDescription);
                String advIconUrl = getImageUrl(ad);
                values.set("url", advIconUrl);
                String advActionText = getButtonText(ad);
                values.set("targetTitle", advActionText);
                String advSource = getSource(ad);
                values.set("adSource", advSource);

                setNativeData(values);

                AdvEventHelper.reportShowSuccess(getAdvKey(), "展示广告成功", jsonObject);
                AdvEventHelper.reportShowData(getAdvKey(), "展示广告成功", values, jsonObject);
                // Showing stays set only while the success reports above are sent.
                setShowing(false);

                AdvEventHelper.notifyNativeData(getAdvKey(), values, jsonObject);
                // A module-check request gets the values JSON as an event string. Any other
                // request gets the standard native result with code 1.
                if (ULTool.optBoolean(jsonObject, "isModuleCheck", false)) {
                    sendEvent("eventShowToutiaoAdvCallBack", values.toString());
                } else {
                    AdvEventHelper.sendNativeResult(jsonObject, getAdvType(), 1, "加载原生广告数据成功", values);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroys only the loader registered under this object's key. The shared manager itself
        // stays.
        if (adManager != null) {
            NativeAdvLoader nativeAdv = adManager.getLoader(getAdvKey());
            if (nativeAdv != null) {
                nativeAdv.destroy();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling only clears the flag and leaves the registered loader in place.
        sdkInitialized = enabled;
        if (enabled) {
            initAdv();
        }
    }

    /**
     * 响应上层事件,子类重写
     */
    @Override
    public void onEvent(JsonValue event) {

    }

    @Override
    protected void onRefresh(JsonValue arg) {
        setShowing(false);

        JsonObject params = arg.asObject();
        String advId = ULTool.optString(params, "advId", "");
        // Data is looked up by the advId in the event, which is "" when absent.
        NativeAdvData nativeAdv = adManager.getNativeData(advId);

        JsonObject values = new JsonObject();
        // Without stored data, the UI receives an empty title.
        if (nativeAdv == null) {
            //没有数据
            values.set("title", "");
        } else {
            values.set("title", getTitle((TTNativeAd) nativeAdv.getAdObject()));
        }

        // Only the first refresh after a successful show sends data. Later refreshes only clear
        // showing.
        if (isNeedReset()) {
            //重置组件
            setNeedReset(false);
            AdvEventHelper.notifyNativeData(getAdvKey(), values, getShowParams());
        }
    }

    @Override
    protected void onClick(JsonValue arg) {
        JsonObject params = arg.asObject();
        String advId = ULTool.optString(params, "advId", "");
        String tag = ULTool.optString(params, "tag", "");
        // A tag sent with the event wins. The recorded tag is used only when the event has no tag
        // but does have an advId.
        if ("".equals(tag) && ULTool.isNotEmpty(advId)) {
            //未带tag时使用展示时记录的tag
            String newTag = advTags.get(advId);
            params.add("tag", newTag != null ? newTag : "");
        }

        NativeAdvData nativeAdv = adManager.getNativeData(advId);
        if (nativeAdv != null) {
            // The click goes to the ad first, and then it is reported with the ad's raw title,
            // which may be null.
            nativeAdv.performClick();

            TTNativeAd ad = (TTNativeAd) nativeAdv.getAdObject();
            JsonObject values = new JsonObject().set("title", ad.getTitle());
            AdvEventHelper.reportClick(getAdvKey(), "点击", values, params);
            // The data is removed after this, so a second click with the same advId finds nothing
            // and does nothing.
            adManager.onNativeClicked(nativeAdv);

            //删除广告
            adManager.removeNativeData(advId);
        }
    }

    @Override
    public JsonObject onJsonRequest(JsonObject jsonObject) {
        return null;
    }

    @Override
    public String onStringRequest(String tag) {
        return null;
    }

    @Override
    public String onStringQuery(String tag) {
        return null;
    }

    @Override
    public String getModuleName() {
        // Reports the shared module name, the same one the interstitial video object uses.
        return ULAdvMToutiao.class.getSimpleName();
    }
}
