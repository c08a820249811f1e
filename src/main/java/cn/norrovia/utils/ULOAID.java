package cn.norrovia.utils;

import app.stats.OaidProvider;

/**
 * The device's OAID, for the ad SDK.
 */
public class ULOAID {

    /**
     * Passes on whatever OaidProvider returns, unchanged.
     */
    public static String getOAID() {
        return OaidProvider.getOaid();
    }
}
