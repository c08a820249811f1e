package cn.norrovia.base;

import android.app.Activity;

import cn.norrovia.module.modulecheck.MCULManager;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.core.event.EventBus;

/**
 * The SDK's link to the game: its current activity, the logged-in open id, and the messages sent
 * to it.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    private static Activity activity;
    /**
     * Empty, not null, until a login sets it.
     */
    private static String openId = "";
    /**
     * Every JsonRpcCall appends one entry; GameRunner reads the entries by index as they grow.
     */
    private static final JsonArray communicationLogs = new JsonArray();

    public static Activity getActivity() {
        return activity;
    }

    static void setActivity(Activity current) {
        activity = current;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String id) {
        openId = id;
    }

    public static JsonArray getCommunicationLogs() {
        return communicationLogs;
    }

    /**
     * Sends a message to the game: it is logged, then posted on the EventBus under its path.
     */
    public static void JsonRpcCall(String path, JsonValue data) {
        // A null data is logged as JSON null, but it is posted to the EventBus as null.
        JsonObject log = new JsonObject().add("cmd", path).add("data", data == null ? JsonValue.NULL : data);
        // Calls may come from more than one thread, so appends hold the array's lock.
        synchronized (communicationLogs) {
            communicationLogs.add(new JsonObject().add("time", String.valueOf(System.currentTimeMillis())).add("log", log));
        }
        LogUtil.info(TAG, "JsonRpcCall:" + log);
        // The call is logged and the pages are refreshed before the post, so the record exists
        // even if a listener throws.
        MCULManager.refreshPages();
        EventBus.getInstance().post(path, data);
    }
}
