package cn.norrovia.base.adv;

import cn.norrovia.base.LogUtil;

/**
 * One loaded native ad: the SDK's ad object.
 */
public class NativeAdvData {
    private final Object adObject;

    public NativeAdvData(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() {
        return adObject;
    }

    public void performClick() {
        // Only logs; nothing is passed to the ad object here.
        LogUtil.info("NativeAdvData", "performClick:" + adObject);
    }
}
