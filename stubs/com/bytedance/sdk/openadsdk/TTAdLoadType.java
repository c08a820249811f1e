/*
 * Stand-in for the Pangle ad SDK (TTAdSdk), which cannot be had here: only the members the
 * project calls, doing plain work from their input and calling back on the main looper.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD, PRELOAD
}
