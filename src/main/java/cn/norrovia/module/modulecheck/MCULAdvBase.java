package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.module.modulecheck.debug.ActivityPanel;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;

import sdk.core.event.EventBus;
import sdk.core.event.EventMessage;

/**
 * The module-check page of an ad module: one button per placement, which shows the placement's
 * ad with the param typed in the field, and the module's answers below.
 */
public abstract class MCULAdvBase extends ActivityPanel {
    private String[] placementNames = new String[0];
    private HashMap<String, String> placementCodes = new HashMap<>();
    private View pageView;
    private TextView answers;

    /** The module's part of the show event: eventShow + key + placement code + Adv. */
    public abstract String getModuleKey();

    public abstract String getModuleName();

    public abstract String getAdapterName();

    public abstract String getDisplayName();

    public abstract void onLoad();

    /** The event the module answers a check on. */
    public abstract String getEventName();

    public abstract void registerPlacements();

    public void setPlacementNames(String[] names) {
        placementNames = names;
    }

    public void setPlacementCodes(HashMap<String, String> codes) {
        placementCodes = codes;
    }

    @Override
    public View createView(Activity activity) {
        if (pageView != null) {
            return pageView;
        }
        registerPlacements();
        onLoad();
        LinearLayout page = ViewFactory.createPanelLayout(activity);
        Button close = ViewFactory.createSizedButton(activity, "关闭", -1, -2, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(pageView);
            }
        });
        page.addView(close);
        page.addView(ViewFactory.createTextView(activity, getDisplayName() + " (" + getAdapterName() + ")"));
        final EditText param = ViewFactory.createEditText(activity, "广告参数");
        page.addView(param);
        for (String name : placementNames) {
            final String code = placementCodes.get(name);
            Button button = ViewFactory.createButton(activity, name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getInstance().post("eventShow" + getModuleKey() + code + "Adv",
                            new JsonObject().add("param", param.getText().toString().trim()).add("isModuleCheck", true));
                }
            });
            page.addView(button);
        }
        answers = ViewFactory.createTextView(activity, "");
        page.addView(answers);
        EventBus.getInstance().addListener(getEventName(), 0, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage msg) {
                String answer = String.valueOf(msg.data);
                AdvConfigHolder.getInstance().addLog(AdvConfigHolder.getInstance().buildLog(getModuleName(), answer));
                answers.append(answer + "\n");
            }
        });
        ScrollView scrollView = ViewFactory.createScrollView(activity);
        scrollView.addView(page);
        pageView = scrollView;
        return pageView;
    }
}
