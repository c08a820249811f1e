/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.tapsdk.antiaddiction;

public class Config {

    /**
     * Drops every setting, unlike the SDK.
     */
    public static class Builder {

        public Builder withClientId(String id) {
            return this;
        }

        public Builder enableTapLogin(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
