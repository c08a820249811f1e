package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.norrovia.utils.CacheManager;

/**
 * The test statistics switch: on, it saves the page's address, account id and user id; off, it
 * only clears the flag.
 */
class TestStatsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final TestAccountPage page;
    private final Activity activity;

    TestStatsSwitchListener(TestAccountPage page, Activity activity, Switch testAccountSwitch) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CacheManager cache = CacheManager.getInstance();
        cache.putBoolean(activity, "ul_mc_config", "isTestAccountOpen", isChecked);
        if (isChecked) {
            cache.putString(activity, "ul_mc_config", "testAccountAddr", page.accountAddr);
            cache.putString(activity, "ul_mc_config", "testAccountId", page.accountId);
            cache.putString(activity, "ul_mc_config", "testUserId", page.userId);
        }
    }
}
