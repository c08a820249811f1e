/*
 * Receives JSON values through three separate channels: result, progress and data notifications.
 */
package cn.norrovia.base.callback;

import com.eclipsesource.json.JsonValue;

public interface JsonCallback {
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;

    void onResult(JsonValue json);

    void onProgress(JsonValue json);

    void onData(JsonValue json);
}
