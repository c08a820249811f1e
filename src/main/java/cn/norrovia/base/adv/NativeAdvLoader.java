package cn.norrovia.base.adv;

/**
 * Loads the native ads of one ad key from its SDK and answers through the NativeAdvConfig it was
 * made with.
 */
public interface NativeAdvLoader {
    /**
     * One call per request, and each call must end in exactly one onLoadSuccess or onLoadFailed,
     * because answers are matched to requests by order.
     */
    void load();

    void destroy();
}
