/*
 * Lazily parses the asset ul_config.json once into a shared JsonObject.
 */
package cn.norrovia.base;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK config, read once from the asset ul_config.json.
 */
public class ULConfig {
    private static final String TAG = "ULConfig";
    private static JsonObject config;

    /**
     * Synchronized, so concurrent first calls parse the file once. Any failure caches an empty
     * object that is never reloaded, including a call made before NorroVia has an application.
     * Callers then see only their defaults.
     */
    public static synchronized JsonObject getConfig() {
        if (config == null) {
            try (Reader reader = new InputStreamReader(NorroVia.getApplication().getAssets().open("ul_config.json"), StandardCharsets.UTF_8)) {
                config = Json.parse(reader).asObject();
            } catch (Exception e) {
                LogUtil.error(TAG, "ul_config.json: " + e);
                config = new JsonObject();
            }
        }
        return config;
    }
}
