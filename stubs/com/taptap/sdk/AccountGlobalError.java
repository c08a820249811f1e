/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.taptap.sdk;

public class AccountGlobalError {
    private final int code;
    private final String msg;

    AccountGlobalError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String toJsonString() {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }
}
