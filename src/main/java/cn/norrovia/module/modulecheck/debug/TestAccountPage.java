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

/**
 * Debug page for the test statistics endpoint; the address, account id and user id are loaded from
 * the "ul_mc_config" cache, falling back to ULAccountTask defaults.
 */
public class TestAccountPage extends ActivityPanel {
    private View fv;

    String accountAddr;
    String accountId;
    String userId;

    @Override
    public View createView(final Activity activity) {
        // The view is built once; later calls return the cached view without reloading the cache.
        if (fv != null) {
            return fv;
        }

        final boolean isTestAccountOpen = CacheManager.getInstance().getBoolean(activity, "ul_mc_config", "isTestAccountOpen", false);
        String defaultBaseUrl = ULAccountTask.defaultAccountAddr;
        final String baseUrl = CacheManager.getInstance().getString(activity, "ul_mc_config", "testAccountAddr", defaultBaseUrl);
        final String accountId_ = CacheManager.getInstance().getString(activity, "ul_mc_config", "testAccountId", ULAccountTask.defaultAccountId);
        final String userId_ = CacheManager.getInstance().getString(activity, "ul_mc_config", "testUserId", ULAccountTask.defaultUserId);
        // The fields start with the stored values so the switch listener has values even if no
        // field is edited.
        accountAddr = baseUrl;
        accountId = accountId_;
        userId = userId_;

        ScrollView scrollView = ViewFactory.createScrollView(activity);
        LinearLayout rootLinearLayout = ViewFactory.createLinearLayout(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button closeButton = ViewFactory.createSizedButton(activity, "关闭", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestAccountPage.this.closeView(fv);
            }
        });
        rootLinearLayout.addView(closeButton);

        LinearLayout topPanel = ViewFactory.createRowLayout(activity);
        TextView tv = ViewFactory.createTextView(activity, "测试统计");
        tv.setGravity(Gravity.LEFT);
        Pair<View, Switch> switchPair = ViewFactory.createSwitchRow(activity, "测试统计开关", 1);
        final Switch testAccountSwitch = switchPair.second;
        testAccountSwitch.setChecked(isTestAccountOpen);
        // Switching is handled in TestStatsSwitchListener, which receives this page and so can
        // read the current field values.
        testAccountSwitch.setOnCheckedChangeListener(new TestStatsSwitchListener(TestAccountPage.this, activity, testAccountSwitch));
        topPanel.addView(tv);
        topPanel.addView(ViewFactory.createDivider(activity));
        topPanel.addView((View) switchPair.first);

        LinearLayout addrPanel = ViewFactory.createRowLayout(activity);
        TextView tv1 = ViewFactory.createTextView(activity, "测试统计地址");
        tv1.setGravity(Gravity.LEFT);
        EditText editText1 = ViewFactory.createWeightedEditText(activity, "输入测试统计地址", 3);
        editText1.setBackgroundColor(Color.WHITE);
        editText1.setTextColor(Color.BLACK);
        editText1.setText(baseUrl);

        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // Keeps the field value current before the edit; onTextChanged then overwrites it
                // with the new text.
                accountAddr = text.toString();
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                accountAddr = text.toString();
                // Edits are written to the cache only while the switch is on; otherwise they stay
                // in memory only.
                if (testAccountSwitch.isChecked()) {
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "testAccountAddr", accountAddr);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addrPanel.addView(tv1);
        addrPanel.addView(editText1);

        LinearLayout accountPanel = ViewFactory.createRowLayout(activity);
        TextView tv2 = ViewFactory.createTextView(activity, "测试统计id");
        tv2.setGravity(Gravity.LEFT);
        EditText editText2 = ViewFactory.createWeightedEditText(activity, "输入测试统计id", 3);
        editText2.setText(accountId_);
        editText2.setBackgroundColor(Color.WHITE);
        editText2.setTextColor(Color.BLACK);

        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                accountId = text.toString();
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                accountId = text.toString();
                // Same rule as the address: the id is stored only while the test switch is
                // checked.
                if (testAccountSwitch.isChecked()) {
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "testAccountId", accountId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        accountPanel.addView(tv2);
        accountPanel.addView(editText2);

        LinearLayout userPanel = ViewFactory.createRowLayout(activity);
        TextView tv3 = ViewFactory.createTextView(activity, "测试用户id");
        tv3.setGravity(Gravity.LEFT);
        EditText editText3 = ViewFactory.createWeightedEditText(activity, "输入测试用户id", 3);
        editText3.setText(userId_);
        editText3.setBackgroundColor(Color.WHITE);
        editText3.setTextColor(Color.BLACK);

        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The user id is read only after the change, unlike the other two fields which
                // also read it before.
                userId = text.toString();
                if (testAccountSwitch.isChecked()) {
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "testUserId", userId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        userPanel.addView(tv3);
        userPanel.addView(editText3);

        rootLinearLayout.addView(topPanel);
        rootLinearLayout.addView(addrPanel);
        rootLinearLayout.addView(accountPanel);
        rootLinearLayout.addView(userPanel);
        scrollView.addView(rootLinearLayout);
        fv = scrollView;
        return scrollView;
    }
}
