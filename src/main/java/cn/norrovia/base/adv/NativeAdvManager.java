/*
 * Serves native ad requests per ad key. requestNativeAdv creates the key's loader once from its
 * registered factory, queues the request and calls load(). The loader answers through a
 * NativeAdvConfig bound to that key. That config pairs each answer with the oldest queued request,
 * stores a loaded ad under the request's advId and calls the request's listener. Stored ads stay
 * until removeNativeData.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one native ad loader per ad key, made by the factory registered for that key, and the
 * loaded ads under the advId of the request that asked for them.
 */
public class NativeAdvManager {
    private static final String TAG = "NativeAdvManager";
    /**
     * A key's factory is looked up only when the key has no loader yet, so registering a new
     * factory later does not replace an existing loader.
     */
    private final Map<String, NativeLoaderFactory> factories = new HashMap<>();
    private final Map<String, NativeAdvLoader> loaders = new HashMap<>();
    private final Map<String, ArrayDeque<Request>> pending = new HashMap<>();
    /**
     * Loaded ads keyed by the advId of the request they answered; a later success with the same
     * advId overwrites the earlier ad.
     */
    private final Map<String, NativeAdvData> nativeData = new HashMap<>();

    public interface LoadListener {
        void onLoadFailed(JsonObject request, String codeId, String key, String errMsg);

        void onLoadSuccess(JsonObject request, String codeId, String key, NativeAdvData data);
    }

    private static class Request {
        final JsonObject json;
        final String codeId;
        final LoadListener listener;

        Request(JsonObject json, String codeId, LoadListener listener) {
            this.json = json;
            this.codeId = codeId;
            this.listener = listener;
        }
    }

    public void registerLoader(String key, NativeLoaderFactory factory) {
        factories.put(key, factory);
    }

    public NativeAdvLoader getLoader(String key) {
        return loaders.get(key);
    }

    /**
     * Loads one ad for the request through the key's loader; each answer goes to the oldest
     * request still waiting on that key.
     */
    public void requestNativeAdv(Activity activity, final String key, String codeId, JsonObject json, LoadListener listener) {
        NativeAdvLoader loader = loaders.get(key);
        // The loader is built with the activity and codeId of the first request for this key and
        // reused for all later ones. Each later request still gets its own codeId back in the
        // callback.
        if (loader == null) {
            NativeLoaderFactory factory = factories.get(key);
            if (factory == null) {
                // Without a factory the listener fails at once and nothing is queued.
                listener.onLoadFailed(json, codeId, key, "no loader for " + key);
                return;
            }
            loader = factory.createLoader(activity, codeId, key, new NativeAdvConfig() {
                @Override
                public void onLoadSuccess(NativeAdvData data) {
                    // Answers are matched to requests in FIFO order, so the loader must answer
                    // once per load() call, and in order.
                    Request request = pending.get(key).poll();
                    nativeData.put(ULTool.optString(request.json, "advId", ""), data);
                    request.listener.onLoadSuccess(request.json, request.codeId, key, data);
                }

                @Override
                public void onLoadFailed(String errMsg) {
                    Request request = pending.get(key).poll();
                    // A failed load stores nothing.
                    request.listener.onLoadFailed(request.json, request.codeId, key, errMsg);
                }
            });
            loaders.put(key, loader);
        }
        if (!pending.containsKey(key)) {
            pending.put(key, new ArrayDeque<Request>());
        }
        // Queued before load(), so an answer given synchronously inside load() already finds its
        // request.
        pending.get(key).add(new Request(json, codeId, listener));
        loader.load();
    }

    public NativeAdvData getNativeData(String advId) {
        return nativeData.get(advId);
    }

    public void removeNativeData(String advId) {
        nativeData.remove(advId);
    }

    public void onNativeClicked(NativeAdvData data) {
        LogUtil.info(TAG, "onNativeClicked:" + data.getAdObject());
    }
}
