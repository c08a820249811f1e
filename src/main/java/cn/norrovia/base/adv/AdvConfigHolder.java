/*
 * Collects the module-check log as newline-separated lines in one shared buffer and refreshes the
 * check pages after each append.
 */
package cn.norrovia.base.adv;

import android.text.TextUtils;

import cn.norrovia.module.modulecheck.MCULManager;

/**
 * The module-check log: one line per step the ad objects report, shown by ResultPanel.
 */
public class AdvConfigHolder {
    private static final AdvConfigHolder INSTANCE = new AdvConfigHolder();
    private final StringBuilder checkResult = new StringBuilder();

    public static AdvConfigHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Example: buildLog("load", "ok", "945001") gives load:ok;945001. Nothing is stored until
     * addLog.
     */
    public String buildLog(String tag, String... parts) {
        return tag + ":" + TextUtils.join(";", parts);
    }

    public synchronized void addLog(String line) {
        checkResult.append(line).append('\n');
        MCULManager.refreshPages();
    }

    public synchronized String getCheckResult() {
        return checkResult.toString();
    }
}
