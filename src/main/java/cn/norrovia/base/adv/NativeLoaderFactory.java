package cn.norrovia.base.adv;

import android.app.Activity;

/**
 * Makes the native ad loader of one ad key.
 */
public interface NativeLoaderFactory {
    /**
     * Called once per key, on its first request, with that request's activity and codeId.
     */
    NativeAdvLoader createLoader(Activity activity, String codeId, String key, NativeAdvConfig config);
}
