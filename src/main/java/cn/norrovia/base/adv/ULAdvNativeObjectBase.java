package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A native ad placement: the game draws the ad from the values it is sent, and asks for a
 * refresh or reports a click by the request's advId.
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    private JsonObject nativeData;
    private boolean needReset;

    public ULAdvNativeObjectBase(String advId, String advType, String advKey) {
        super(advId, advType, advKey);
    }

    /**
     * The simple class name, so each subclass logs under its own tag.
     */
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public void setNativeData(JsonObject nativeData) {
        this.nativeData = nativeData;
    }

    public boolean isNeedReset() {
        return needReset;
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    /**
     * AdvDispatcher calls these for eventRefreshNativeAdv and eventClickNativeAdv, passing the
     * event data, once it finds this object by the "advKey" in that data.
     */
    protected abstract void onRefresh(JsonValue request);

    protected abstract void onClick(JsonValue request);
}
