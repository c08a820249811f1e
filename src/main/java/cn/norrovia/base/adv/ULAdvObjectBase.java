package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import sdk.core.event.EventBus;

/**
 * One ad placement of an ad module. Load states: 1 ready, 2 loading, 3 failed.
 */
public abstract class ULAdvObjectBase implements AdvObject {
    /**
     * Delay before a failed load is tried again.
     */
    static final long RETRY_DELAY_MS = 10000;
    private final String advId;
    private final String advType;
    private final String advKey;
    private String sdkName;
    private String showType;
    private JsonObject showParams;
    private boolean showing;
    protected int loadState;
    protected String errorMessage = "";
    protected boolean initialized;
    protected boolean sdkInitialized;

    public ULAdvObjectBase(String advId, String advType, String advKey) {
        this.advId = advId;
        this.advType = advType;
        this.advKey = advKey;
    }

    public String getAdvId() {
        return advId;
    }

    public String getAdvType() {
        return advType;
    }

    public String getAdvKey() {
        return advKey;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public JsonObject getShowParams() {
        return showParams;
    }

    public void setShowParams(JsonObject showParams) {
        this.showParams = showParams;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * The group of this object in AdvDispatcher.advObjectMap: its module's name.
     */
    public abstract String getModuleName();

    /**
     * The module tells each object whether its SDK started.
     */
    public void onSdkInitResult(boolean isSuccess) {
        setEnabled(isSuccess);
    }

    public abstract void setEnabled(boolean enabled);

    protected abstract void initAdv();

    /**
     * Called again when the game's first activity appears.
     */
    protected void retryInit() {
        initAdv();
    }

    protected void loadAdv() {
        setLoadState(2);
        onLoadAdv();
    }

    /**
     * The load itself; objects that load only when shown have none.
     */
    protected void onLoadAdv() {
    }

    protected void retryLoadAdv() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdv();
            }
        }, RETRY_DELAY_MS);
    }

    protected void resetAdv() {
    }

    public void refreshAdv() {
    }

    public void closeAdv(JsonValue request) {
    }

    public void onEvent(JsonValue event) {
    }

    public abstract JsonObject onJsonRequest(JsonObject request);

    public abstract String onStringRequest(String request);

    public abstract String onStringQuery(String query);

    protected void onInitModule() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    public void onDestroy() {
    }

    protected void sendEvent(String name, String msg) {
        EventBus.getInstance().post(name, msg);
    }

    /**
     * The user earned the reward: answers the show request with code 1.
     */
    protected void onAdvRewarded() {
        AdvEventHelper.sendResult(showParams, 1, "获得奖励");
    }

    /**
     * Reports a refused or failed show and answers the request with code 0.
     */
    protected void onShowFailed(JsonObject params, String msg) {
        AdvEventHelper.reportShowFailed(advKey, msg, params);
        AdvEventHelper.sendResult(params, 0, msg);
    }
}
