package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A module of the SDK (login, for one): started once the game's first activity exists, and told
 * of the game's requests.
 */
public abstract class ULModuleBaseSdk {

    public enum ModuleAction {
        exitConfirm
    }

    public enum ModuleStatus {
    }

    public enum ModuleEvent {
    }

    public abstract String getName();

    public abstract ModuleStatus getStatus();

    public abstract void initModule();

    public abstract void onMessage(JsonValue msg);

    public abstract void onAction(ModuleAction action);

    public abstract void onEvent(ModuleEvent evt);

    public abstract void onRequest(JsonValue data);

    public abstract JsonObject handleRequest(JsonObject msgJson);

    public abstract void onData(JsonValue data);

    public abstract void onRelease();

    public abstract String getExtra(String name);

    public abstract String getConfig(String name);

    /**
     * Carries out an action for the module; exitConfirm ends the game's activity.
     */
    public void performAction(ModuleAction action, JsonValue data) {
        // Every action is logged, but only exitConfirm does anything here, and only when there is
        // a current activity. The data is not used.
        LogUtil.info("ULModuleBaseSdk", "performAction:" + action);
        if (action == ModuleAction.exitConfirm && NorroViaManager.getActivity() != null) {
            // Ends only the current game activity; ULApplication then forwards its destroy to
            // taptap and the ad objects.
            NorroViaManager.getActivity().finish();
        }
    }
}
