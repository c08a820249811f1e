/*
 * Builds a scrollable page, cached after the first build, with a close button, a settings block
 * and a row of two buttons that open sub-panels. The settings block reads the saved operator id,
 * city id and template id from the "ul_mc_config" cache to preset two spinners and a text field.
 * Their listeners copy each choice into fields, and they also write it straight to the cache while
 * the saved isCopDebugOpen flag is true. The switch writes all three values together when turned
 * on, and resets them to 0, 0 and an empty string when turned off.
 */
package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.LogUtil;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.CacheManager;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ULTool;

import java.util.HashMap;

public class CopDebugPage extends ActivityPanel {
    // 记录添加到页面的主View
    private View pageView;
    /**
     * Settings block built once by createDebugSettings and returned unchanged on later calls, so
     * its widgets, listeners and field values outlive a close and reopen.
     */
    private View debugSettingsView;

    /**
     * Sub-panels are created on the first button press and reused afterwards; each press calls
     * their createView again and adds the result to the MCULManager container.
     */
    private CopTestPanel testPanel;
    private CopParamConfigPanel paramPanel;
    /**
     * Entries of the ul_city_id string array, each parsed as "<id>_<name>"; a spinner position
     * indexes straight into this array.
     */
    private String[] cityNames;
    /**
     * Current selections, set by the spinner listeners; cityId stays 0 until a city is selected,
     * and 0 blocks turning debug mode on.
     */
    private int cityId;
    private int providerId;
    /**
     * templateId is the edited value; defaultTemplateId comes from the
     * s_sdk_default_cop_debug_template_id config and replaces an empty saved value.
     */
    private String templateId;
    private String defaultTemplateId;
    /**
     * Row with the two sub-panel buttons and a divider; the panels are built from
     * NorroViaManager's current activity, not from the activity passed in here.
     */
    private View createToolButtons(final Activity activity) {
        LinearLayout ll = ViewFactory.createRowLayout(activity);
        Button testButton = ViewFactory.createButton(activity, "测试cop");
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testPanel == null) {
                    testPanel = new CopTestPanel();
                }
                View view = testPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(view);
            }
        });

        Button paramConfigButton = ViewFactory.createButton(activity, "cop参数配置");
        paramConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paramPanel == null) {
                    paramPanel = new CopParamConfigPanel();
                }
                View view = paramPanel.createView(NorroViaManager.getActivity());
                MCULManager.getContainer().addView(view);
            }
        });

        ll.addView(testButton);
        ll.addView(paramConfigButton);
        ll.addView(ViewFactory.createDivider(activity));

        return ll;
    }
    /**
     * Builds the warning text, the operator and city spinners, the template field and the debug
     * switch, and wires each to the cache; repeat calls return the stored view, so the cache is
     * read only on the first build.
     */
    private View createDebugSettings(final Activity activity) {
        if (debugSettingsView != null) {
            return debugSettingsView;
        }

        LinearLayout contentPanel = new LinearLayout(activity);
        LinearLayout.LayoutParams lpContentPanel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentPanel.setOrientation(LinearLayout.VERTICAL);
        contentPanel.setLayoutParams(lpContentPanel);

        LinearLayout.LayoutParams lp;
        TextView warningTextView = new TextView(activity);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ViewFactory.dp2px(activity, 15), ViewFactory.dp2px(activity, 20), ViewFactory.dp2px(activity, 15), 0);
        warningTextView.setText("开启cop调试模式(慎用!)");
        warningTextView.setTextColor(Color.RED);
        warningTextView.setTextSize(20);
        warningTextView.setGravity(Gravity.CENTER);
        warningTextView.setLayoutParams(lp);

        contentPanel.addView(warningTextView);

        LinearLayout topPanel = ViewFactory.createRowLayout(activity);
        TextView tv = ViewFactory.createTextView(activity, "选择运营商和城市id");
        tv.setTextColor(Color.RED);
        // Maps each city id to the first array index that carries it, so a saved id can be turned
        // back into a spinner position; later duplicates of an id are ignored.
        HashMap<Integer, Integer> cityIndexById = new HashMap<>();

        Resources res = activity.getResources();
        cityNames = res.getStringArray(ResourceUtils.getArrayId(activity, "ul_city_id"));
        for (int i = 0; i < cityNames.length; i++) {
            // For an entry like "3_x", tmp[0] is "3" and the key is 3; a non-numeric prefix makes
            // Integer.valueOf throw NumberFormatException.
            String[] tmp = cityNames[i].split("_");
            Integer key = Integer.valueOf(tmp[0]);
            if (!cityIndexById.containsKey(key)) {
                cityIndexById.put(key, i);
            }
        }

        HashMap<Integer, Integer> providerIndexById = new HashMap<>();
        // Fixed operator list whose ids equal their positions, so providerIndexById maps 0 to 0
        // through 3 to 3.
        String[] operatorNames = {"0_未知", "1_移动", "2_联通", "3_电信"};
        for (int i = 0; i < operatorNames.length; i++) {
            String[] tmp = operatorNames[i].split("_");
            Integer key = Integer.valueOf(tmp[0]);
            if (!providerIndexById.containsKey(key)) {
                providerIndexById.put(key, i);
            }
        }

        templateId = CacheManager.getInstance().getString(activity, "ul_mc_config", "copDebugTemplateId", "");
        defaultTemplateId = ULTool.getConfigString("s_sdk_default_cop_debug_template_id", "");

        // An empty saved template id falls back to the configured default, which may itself be
        // empty.
        if ("".equals(templateId)) {
            templateId = defaultTemplateId;
        }

        // Missing values read as 0; in the lookups below, an id absent from the map also falls
        // back to position 0.
        int savedCityId = CacheManager.getInstance().getInt(activity, "ul_mc_config", "copDebugCityId", 0);
        int savedProviderId = CacheManager.getInstance().getInt(activity, "ul_mc_config", "copDebugProviderId", 0);

        Spinner providerSpinner = ViewFactory.createSpinner(activity, operatorNames);
        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Restyles the selected item's view on every selection; the cast requires the
                // spinner's item view to be a TextView.
                TextView txt = (TextView)view;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                txt.setTextSize(10);
                txt.setGravity(Gravity.CENTER);
                txt.setLayoutParams(lp);

                String[] tmp = operatorNames[position].split("_");
                providerId = Integer.valueOf(tmp[0]);
                // Only persists while debug mode is already on; otherwise the choice lives only in
                // providerId until turning the switch on writes it.
                if (CacheManager.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false)) {
                    CacheManager.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    CacheManager.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", providerId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtil.log("onNothingSelected");
            }
        });
        // Restores the saved operator; for example, a savedProviderId of 2 looks up index 2 and
        // selects "2_联通".
        Integer providerIndex = providerIndexById.get(savedProviderId);
        if (providerIndex == null) {
            providerSpinner.setSelection(0);
        } else {
            providerSpinner.setSelection(providerIndex);
        }

        Spinner citySpinner = ViewFactory.createSpinner(activity, cityNames);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView txt = (TextView)view;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                txt.setTextSize(10);
                txt.setGravity(Gravity.CENTER);
                txt.setLayoutParams(lp);

                String[] tmp = cityNames[position].split("_");
                cityId = Integer.valueOf(tmp[0]);
                if (CacheManager.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false)) {
                    CacheManager.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    CacheManager.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", cityId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtil.log("onNothingSelected");
            }
        });
        // A saved city id that does not appear in the current array selects the first entry
        // instead.
        Integer cityIndex = cityIndexById.get(savedCityId);

        if (cityIndex == null) {
            citySpinner.setSelection(0);
        } else {
            citySpinner.setSelection(cityIndex);
        }

        final LinearLayout centerPanel = ViewFactory.createRowLayout(activity);
        TextView templateLabel = ViewFactory.createTextView(activity, "输入cop模板id");
        templateLabel.setTextColor(Color.RED);
        EditText et = ViewFactory.createEditText(activity, "输入cop模板id");
        et.setText(templateId);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so "  abc " is held and stored as "abc"; the same
                // persist-only-while-open rule as the spinners applies.
                CopDebugPage.this.templateId = s.toString().trim();
                if (CacheManager.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false)) {
                    CacheManager.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", CopDebugPage.this.templateId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        Pair<View, Switch> switchPair = ViewFactory.createSwitchRow(activity, "cop调试开关", 1);
        final Switch debugSwitch = switchPair.second;
        // The initial state comes from the cache; setChecked runs before the listener is attached,
        // so restoring it writes nothing.
        boolean isCopDebugOpen = CacheManager.getInstance().getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
        debugSwitch.setChecked(isCopDebugOpen);

        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on with no city chosen shows a tip and unchecks the
                    // switch. Unchecking re-enters this listener with isChecked false, so the off
                    // branch runs and resets the stored values.
                    if (cityId == 0) {
                        ULTool.showTip(activity, "测试界面", "请选择要测试的城市id");
                        debugSwitch.setChecked(false);
                        return;
                    }

                    DialogHelper.getInstance().showAlert(activity, "你已开启cop调试模式,请谨慎使用该功能,策略将在下次启动应用时生效", "知道了", null);
                    // Writes the flag and all three current selections together; the alert text
                    // says they take effect on the next app start.
                    CacheManager.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", true);
                    CacheManager.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", cityId);
                    CacheManager.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", providerId);
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", templateId);
                } else {
                    ULTool.showTip(activity, "测试界面", "cop测试模式已关闭");
                    // Clears the flag and resets the ids to 0 and the template to empty, so a
                    // fresh build of this block later selects the first spinner entries and uses
                    // the default template id.
                    CacheManager.getInstance().putBoolean(activity, "ul_mc_config", "isCopDebugOpen", false);
                    CacheManager.getInstance().putInt(activity, "ul_mc_config", "copDebugCityId", 0);
                    CacheManager.getInstance().putInt(activity, "ul_mc_config", "copDebugProviderId", 0);
                    CacheManager.getInstance().putString(activity, "ul_mc_config", "copDebugTemplateId", "");
                }
            }
        });

        topPanel.addView(tv);
        topPanel.addView(providerSpinner);
        topPanel.addView(citySpinner);

        centerPanel.addView(templateLabel);
        centerPanel.addView(et);
        centerPanel.addView(switchPair.first);

        contentPanel.addView(topPanel);
        contentPanel.addView(centerPanel);

        debugSettingsView = contentPanel;
        return debugSettingsView;
    }

    /**
     * Returns the cached page if it was already built; otherwise stacks the close button, the
     * settings block and the tool row inside a ScrollView and keeps that as pageView.
     */
    @Override
    public View createView(Activity activity) {
        if (pageView != null) {
            return pageView;
        }

        ScrollView scrollView = ViewFactory.createScrollView(activity);
        LinearLayout rootLinearLayout = ViewFactory.createRootLayout(activity);

        Button closeButton = ViewFactory.createSizedButton(activity, "关闭", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeView receives the cached page, which is the same view createView hands out
                // again on its next call.
                CopDebugPage.this.closeView(pageView);
            }
        });
        rootLinearLayout.addView(closeButton);
        rootLinearLayout.addView(createDebugSettings(activity));
        rootLinearLayout.addView(createToolButtons(activity));
        scrollView.addView(rootLinearLayout);
        pageView = scrollView;
        return pageView;
    }
}
