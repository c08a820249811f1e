/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.taptap.sdk;

public class AccessToken {
}
