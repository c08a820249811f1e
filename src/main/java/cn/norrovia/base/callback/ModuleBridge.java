/*
 * Contract for a module that answers JSON requests, looks up strings by key, and starts or stops.
 */
package cn.norrovia.base.callback;

import com.eclipsesource.json.JsonObject;

public interface ModuleBridge {
    JsonObject handleRequest(JsonObject jsonObject);

    String getString(String key);

    String getText(String key);

    void start();

    void stop();
}
