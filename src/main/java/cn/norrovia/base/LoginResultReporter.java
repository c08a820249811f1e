package cn.norrovia.base;

/**
 * The result of the current login attempt ("succ", "fail" or "skip"), kept and logged.
 */
public class LoginResultReporter {
    private static final String TAG = "LoginResultReporter";
    /**
     * null from init() until the first report of the attempt.
     */
    private static String result;

    /**
     * A new attempt starts: no result yet.
     */
    public static void init() {
        result = null;
    }

    public static void report(String loginResult) {
        result = loginResult;
        LogUtil.info(TAG, "login result:" + result);
    }
}
