package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * An ad module: it starts its SDK, tells its ad objects the result and listens for the game's
 * show events.
 */
public abstract class ULAdvBase {

    public abstract void onInitModule();

    public abstract void registerEvents();

    /**
     * Tells the module whether its SDK started; the module passes this on to its ad objects.
     */
    public abstract void onSdkInitialized(boolean isSuccess);

    public abstract JsonObject onJsonRequest(JsonObject json);

    public abstract String onStringRequest(String paramJson);

    public abstract String onStringQuery(String json);

    public abstract void onDestroy();
}
