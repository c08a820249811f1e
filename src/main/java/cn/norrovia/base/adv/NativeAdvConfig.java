package cn.norrovia.base.adv;

/**
 * Where a native ad loader sends each load's answer.
 */
public interface NativeAdvConfig {
    /**
     * Each call answers one load; NativeAdvManager hands it to the oldest request still waiting on
     * that key.
     */
    void onLoadSuccess(NativeAdvData data);

    void onLoadFailed(String errMsg);
}
