/*
 * Builds the messages the SDK sends the game about ads and hands each to
 * NorroViaManager.JsonRpcCall, which logs it and posts it on the EventBus under its /c/ path.
 * Per-ad reports go through report, which always carries advKey, userData and tag; load reports
 * pass no params. Request answers go through result to the single /c/advResult path and echo the
 * request's advId and userData. markLoadFailed only counts and logs; it sends nothing to the game.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.LogUtil;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports of the ad objects to the game, through NorroViaManager.JsonRpcCall: one path per kind
 * of report, each carrying the ad key, the message, the data and the userData of the request that
 * showed the ad.
 */
public class AdvEventHelper {
    private static final String TAG = "AdvEventHelper";
    public static final String notRewardedMessage = "未完整观看视频，无法获得奖励";
    /**
     * Failure count per ad key since process start; counts only grow.
     */
    private static final Map<String, Integer> loadFailCounts = new HashMap<>();

    public enum AdvType {
        banner, inter, interVideo, video, splash, embed
    }

    public enum ShowType {
        interstitial, fullscreen, embedded
    }

    /**
     * msg and data are left out when null, so the game sees no key rather than a null value.
     * userData and tag are always present, read from params with "" as the fallback.
     */
    private static void report(String path, String key, String msg, JsonValue data, JsonObject params) {
        JsonObject message = new JsonObject();
        message.add("advKey", key);
        if (msg != null) {
            message.add("msg", msg);
        }
        if (data != null) {
            message.add("data", data);
        }
        message.add("userData", ULTool.optString(params, "userData", ""));
        message.add("tag", ULTool.optString(params, "tag", ""));
        NorroViaManager.JsonRpcCall(path, message);
    }

    public static void reportLoadStart(String key) {
        report("/c/advLoadStart", key, null, null, null);
    }

    public static void reportLoadSuccess(String key) {
        report("/c/advLoadSuccess", key, null, null, null);
    }

    public static void reportLoadFailed(String key, String msg) {
        report("/c/advLoadFailed", key, msg, null, null);
    }

    public static void markLoadFailed(String key) {
        int count;
        synchronized (loadFailCounts) {
            Integer before = loadFailCounts.get(key);
            // The first failure stores 1. After three failures for a key, the log reads key: load
            // failed 3 times.
            count = before == null ? 1 : before + 1;
            loadFailCounts.put(key, count);
        }
        LogUtil.warn(TAG, key + ": load failed " + count + " times");
    }

    public static void reportRenderFailed(String key) {
        report("/c/advRenderFailed", key, null, null, null);
    }

    public static void reportShowSuccess(String key, String msg, JsonObject params) {
        report("/c/advShowSuccess", key, msg, null, params);
    }

    public static void reportShowData(String key, String msg, JsonValue data, JsonObject params) {
        report("/c/advShowData", key, msg, data, params);
    }

    public static void reportShowFailed(String key, String msg, JsonObject params) {
        report("/c/advShowFailed", key, msg, null, params);
    }

    public static void reportClick(String key, String msg, JsonValue data, JsonObject params) {
        report("/c/advClick", key, msg, data, params);
    }

    public static void reportRewardSuccess(String key, String msg, JsonValue data, JsonObject params) {
        report("/c/advRewardSuccess", key, msg, data, params);
    }

    public static void reportRewardFail(String key, String msg, JsonObject params) {
        report("/c/advRewardFail", key, msg, null, params);
    }

    /**
     * A full-screen ad now covers the game, until onFullScreenClose.
     */
    public static void onFullScreenShow() {
        // Sent with an empty object and no advKey, so it marks that the screen is covered, not
        // which ad covers it.
        NorroViaManager.JsonRpcCall("/c/advFullScreenShow", new JsonObject());
    }

    public static void onFullScreenClose() {
        NorroViaManager.JsonRpcCall("/c/advFullScreenClose", new JsonObject());
    }

    public static void reportClose(String key, JsonObject params) {
        report("/c/advClose", key, null, null, params);
    }

    /**
     * The values a native ad is drawn from, for the game.
     */
    public static void notifyNativeData(String key, JsonObject values, JsonObject params) {
        report("/c/advNativeData", key, null, values, params);
    }

    /**
     * Answers the request that showed (or closed) an ad.
     */
    public static void sendResult(JsonValue request, int code, String msg) {
        // Example: a request {advId: a1, userData: u} answered with code 0 and msg ok gives {code:
        // 0, msg: ok, advId: a1, userData: u}.
        NorroViaManager.JsonRpcCall("/c/advResult", result(request, code, msg));
    }

    /**
     * Answers the request that showed a native ad, with the values it is drawn from.
     */
    public static void sendNativeResult(JsonValue request, String advType, int code, String msg, JsonObject values) {
        // Same path and fields as sendResult, plus advType and the native values under data.
        NorroViaManager.JsonRpcCall("/c/advResult", result(request, code, msg).add("advType", advType).add("data", values));
    }

    private static JsonObject result(JsonValue request, int code, String msg) {
        // The request is read as an object with null as the fallback, and its advId and userData
        // default to "".
        JsonObject params = ULTool.asJsonObject(request, null);
        JsonObject result = new JsonObject().add("code", code).add("msg", msg);
        result.add("advId", ULTool.optString(params, "advId", ""));
        result.add("userData", ULTool.optString(params, "userData", ""));
        return result;
    }
}
