/*
 * Keeps every registered ad object in lists keyed by module name and routes work to them. The
 * EventBus listeners for close, native refresh and native click find their target by the advKey in
 * the event data. The lifecycle and retryInit methods call every object. Lookups scan all objects
 * linearly.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import sdk.core.event.EventBus;
import sdk.core.event.EventMessage;

/**
 * The registry of ad objects, grouped by module name, and the routing of the game's calls to
 * them.
 */
public class AdvDispatcher {
    private static final String TAG = "AdvDispatcher";
    /**
     * Maps each module name to the objects of that module, in registration order.
     */
    public static final HashMap<String, ArrayList<ULAdvObjectBase>> advObjectMap = new HashMap<>();

    public static void register(ULAdvObjectBase obj) {
        // The list for a module is created with its first object.
        ArrayList<ULAdvObjectBase> list = advObjectMap.get(obj.getModuleName());
        if (list == null) {
            list = new ArrayList<>();
            advObjectMap.put(obj.getModuleName(), list);
        }
        list.add(obj);
        // Init runs after the object is in the map, so findAdvObject can already find it during
        // its own init.
        obj.onInitModule();
    }

    public static ULAdvObjectBase findAdvObject(String advKey) {
        // Returns the first object whose key matches. If two modules hold the same key, which one
        // is returned depends on HashMap iteration order.
        for (ArrayList<ULAdvObjectBase> list : advObjectMap.values()) {
            for (ULAdvObjectBase obj : list) {
                if (obj.getAdvKey().equals(advKey)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Copies into a fresh list, so the fan-out methods iterate a snapshot. Objects registered
     * during a callback wait for the next round.
     */
    private static ArrayList<ULAdvObjectBase> allObjects() {
        ArrayList<ULAdvObjectBase> all = new ArrayList<>();
        for (ArrayList<ULAdvObjectBase> list : advObjectMap.values()) {
            all.addAll(list);
        }
        return all;
    }

    /**
     * The game's calls that name an ad object by its key ("advKey" in the event data).
     */
    public static void registerEvents() {
        EventBus.getInstance().addListener("eventCloseAdv", -1, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage msg) {
                ULAdvObjectBase obj = findFor(msg);
                if (obj != null) {
                    // Close applies to any ad object; the two native events below act only on
                    // ULAdvNativeObjectBase instances and drop all others.
                    obj.closeAdv((JsonObject) msg.data);
                }
            }
        });
        EventBus.getInstance().addListener("eventRefreshNativeAdv", -1, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage msg) {
                ULAdvObjectBase obj = findFor(msg);
                if (obj instanceof ULAdvNativeObjectBase) {
                    ((ULAdvNativeObjectBase) obj).onRefresh((JsonObject) msg.data);
                }
            }
        });
        EventBus.getInstance().addListener("eventClickNativeAdv", -1, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage msg) {
                ULAdvObjectBase obj = findFor(msg);
                if (obj instanceof ULAdvNativeObjectBase) {
                    ((ULAdvNativeObjectBase) obj).onClick((JsonObject) msg.data);
                }
            }
        });
    }

    private static ULAdvObjectBase findFor(EventMessage msg) {
        // The message is marked handled before the lookup, so even an unknown advKey counts as
        // handled. A missing advKey becomes "", which matches only an object whose key is empty.
        msg.markHandled();
        String advKey = ULTool.optString((JsonObject) msg.data, "advKey", "");
        ULAdvObjectBase obj = findAdvObject(advKey);
        if (obj == null) {
            LogUtil.warn(TAG, msg.name + ": no ad object " + advKey);
        }
        return obj;
    }

    /**
     * The game's first activity exists: objects that could not start without one start now.
     */
    public static void retryInit() {
        // Called from ULApplication.onGameStart, after every configured object has already gone
        // through onInitModule.
        for (ULAdvObjectBase obj : allObjects()) {
            obj.retryInit();
        }
    }

    public static void onResume() {
        for (ULAdvObjectBase obj : allObjects()) {
            obj.onResume();
        }
    }

    public static void onPause() {
        for (ULAdvObjectBase obj : allObjects()) {
            obj.onPause();
        }
    }

    public static void onStop() {
        for (ULAdvObjectBase obj : allObjects()) {
            obj.onStop();
        }
    }

    public static void onDestroy() {
        for (ULAdvObjectBase obj : allObjects()) {
            obj.onDestroy();
        }
    }
}
