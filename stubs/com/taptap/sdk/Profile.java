/*
 * Stand-in for the TapTap SDKs (sign-in, anti-addiction, TapDB, store page), which cannot be had
 * here: only the members the project calls, doing plain work from their input and calling back
 * on the main looper.
 */
package com.taptap.sdk;

public class Profile {
    private final String unionid;
    private final String openid;
    private final String name;
    private final String avatar;

    Profile(String unionid, String openid, String name, String avatar) {
        this.unionid = unionid;
        this.openid = openid;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
