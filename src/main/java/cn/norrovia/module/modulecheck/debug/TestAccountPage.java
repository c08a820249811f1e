/*
 * Builds a cached, scrollable page for a test statistics target: an on/off switch plus text fields
 * for the address, the account id and the user id. The initial values come from the "ul_mc_config"
 * cache, with ULAccountTask's defaults used where nothing is saved. The fields feed accountAddr,
 * accountId and userId, and each edit is written back to the cache only while the switch is
 * checked. Switch changes are handled by TestStatsSwitchListener, which receives this page, the
 * activity and the switch.
 */
package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.CacheManager;

public class TestAccountPage extends ActivityPanel {
    private View pageView;

    /**
     * Latest text of the three fields, package-visible; they start from the cached or default
     * values when the page is first built.
     */
    String accountAddr;
    String accountId;
    String userId;

    @Override
    public View createView(final Activity activity) {
        // Returning the cached page means the cache is read only once per instance, and later
        // changes to the stored values are not reloaded into the fields.
        if (pageView != null) {
            return pageView;
        }

        final boolean isTestAccountOpen = CacheManager.getInstance().getBoolean(activity, "ul_mc_config", "isTestAccountOpen", false);
        String defaultBaseUrl = ULAccountTask.defaultAccountAddr;
        // Each key falls back to the matching ULAccountTask default when nothing is stored under
        // it.
        final String baseUrl = CacheManager.getInstance().getString(activity, "ul_mc_config", "testAccountAddr", defaultBaseUrl);
        final String savedAccountId = CacheManager.getInstance().getString(activity, "ul_mc_config", "testAccountId", ULAccountTask.defaultAccountId);
        final String savedUserId = CacheManager.getInstance().getString(activity, "ul_mc_config", "testUserId", ULAccountTask.defaultUserId);
        accountAddr = baseUrl;
        accountId = savedAccountId;
        userId = savedUserId;

        ScrollView scrollView = ViewFactory.createScrollView(activity);
        LinearLayout rootLinearLayout = ViewFactory.createLinearLayout(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button closeButton = ViewFactory.createSizedButton(activity, "关闭", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestAccountPage.this.closeView(pageView);
            }
        });
        rootLinearLayout.addView(closeButton);

        LinearLayout topPanel = ViewFactory.createRowLayout(activity);
        TextView tv = ViewFactory.createTextView(activity, "测试统计");
        tv.setGravity(Gravity.LEFT);
        Pair<View, Switch> switchPair = ViewFactory.createSwitchRow(activity, "测试统计开关", 1);
        final Switch testAccountSwitch = switchPair.second;
        testAccountSwitch.setChecked(isTestAccountOpen);
        // The listener is attached after setChecked, so restoring the saved state does not trigger
        // it.
        testAccountSwitch.setOnCheckedChangeListener(new TestStatsSwitchListener(TestAccountPage.this, activity, testAccountSwitch));
        topPanel.addView(tv);
        topPanel.addView(ViewFactory.createDivider(activity));
        topPanel.addView(switchPair.first);

        LinearLayout addrPanel = ViewFactory.createRowLayout(activity);
        TextView addrLabel = ViewFactory.createTextView(activity, "测试统计地址");
        addrLabel.setGravity(Gravity.LEFT);
        EditText addrInput = ViewFactory.createWeightedEditText(activity, "输入测试统计地址", 3);
        addrInput.setBackgroundColor(Color.WHITE);
        addrInput.setTextColor(Color.BLACK);
        addrInput.setText(baseUrl);

        addrInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // Holds the pre-edit text only until onTextChanged replaces it with the new text.
                accountAddr = text.toString();
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                accountAddr = text.toString();
                // Edits persist only while the switch is checked; with the switch off, they stay
                // in accountAddr alone.
                if (testAccountSwitch.isChecked()) {
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "testAccountAddr", accountAddr);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addrPanel.addView(addrLabel);
        addrPanel.addView(addrInput);

        LinearLayout accountPanel = ViewFactory.createRowLayout(activity);
        TextView accountIdLabel = ViewFactory.createTextView(activity, "测试统计id");
        accountIdLabel.setGravity(Gravity.LEFT);
        EditText accountIdInput = ViewFactory.createWeightedEditText(activity, "输入测试统计id", 3);
        accountIdInput.setText(savedAccountId);
        accountIdInput.setBackgroundColor(Color.WHITE);
        accountIdInput.setTextColor(Color.BLACK);

        accountIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // As with the address, the pre-edit text is held briefly and then replaced by
                // onTextChanged.
                accountId = text.toString();
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                accountId = text.toString();
                if (testAccountSwitch.isChecked()) {
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "testAccountId", accountId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        accountPanel.addView(accountIdLabel);
        accountPanel.addView(accountIdInput);

        LinearLayout userPanel = ViewFactory.createRowLayout(activity);
        TextView userIdLabel = ViewFactory.createTextView(activity, "测试用户id");
        userIdLabel.setGravity(Gravity.LEFT);
        EditText userIdInput = ViewFactory.createWeightedEditText(activity, "输入测试用户id", 3);
        userIdInput.setText(savedUserId);
        userIdInput.setBackgroundColor(Color.WHITE);
        userIdInput.setTextColor(Color.BLACK);

        // Only onTextChanged updates userId here; the rule for persisting it is the same as for
        // the other two fields.
        userIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                userId = text.toString();
                if (testAccountSwitch.isChecked()) {
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "testUserId", userId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        userPanel.addView(userIdLabel);
        userPanel.addView(userIdInput);

        rootLinearLayout.addView(topPanel);
        rootLinearLayout.addView(addrPanel);
        rootLinearLayout.addView(accountPanel);
        rootLinearLayout.addView(userPanel);
        scrollView.addView(rootLinearLayout);
        pageView = scrollView;
        // Returns the same ScrollView that was just stored in pageView.
        return scrollView;
    }
}
