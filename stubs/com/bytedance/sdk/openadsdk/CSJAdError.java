/*
 * Stand-in for the Pangle ad SDK (TTAdSdk), which cannot be had here: only the members the
 * project calls, doing plain work from their input and calling back on the main looper.
 */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
