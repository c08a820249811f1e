package cn.norrovia.statistics;

import android.content.Context;

/**
 * Holds the statistics config and the context it runs in; getConfig is null until init.
 */
public class ULStatisticsManager {
    private static ULStatisticsConfig config;
    private static Context context;

    public static void init(Context ctx, ULStatisticsConfig cfg) {
        context = ctx;
        config = cfg;
    }

    public static ULStatisticsConfig getConfig() {
        return config;
    }

    public static Context getContext() {
        return context;
    }
}
