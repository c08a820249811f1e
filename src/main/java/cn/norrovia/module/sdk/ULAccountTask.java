package cn.norrovia.module.sdk;

/**
 * The test statistics account used when none is saved.
 */
public class ULAccountTask {
    public static final String defaultAccountAddr = "http://upload.stats.example/testaccount";
    public static final String defaultAccountId = "test_account";
    public static final String defaultUserId = "test_user";
}
