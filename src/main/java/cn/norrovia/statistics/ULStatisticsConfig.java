package cn.norrovia.statistics;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Settings of the statistics upload, read from a JSON object (appId, secret, debug, oaid,
 * validSign, validPackageName, verifyPackageManager, and the free-form extra object).
 */
public class ULStatisticsConfig {
    private final JsonObject json;

    public ULStatisticsConfig(JsonObject json) {
        this.json = json;
    }

    public JsonObject getExtra() {
        JsonValue extra = json.get("extra");
        return extra != null && extra.isObject() ? extra.asObject() : null;
    }

    public boolean isDebug() {
        return json.getBoolean("debug", false);
    }

    public String getAppId() {
        return json.getString("appId", "");
    }

    public String getSecret() {
        return json.getString("secret", "");
    }

    public String getOaid() {
        return json.getString("oaid", "");
    }

    public String getValidSign() {
        return json.getString("validSign", "");
    }

    public String getValidPackageName() {
        return json.getString("validPackageName", "");
    }

    public boolean isVerifyPackageManager() {
        return json.getBoolean("verifyPackageManager", true);
    }
}
