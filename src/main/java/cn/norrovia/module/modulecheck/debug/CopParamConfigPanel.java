package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.module.modulecheck.ViewFactory;

import com.eclipsesource.json.JsonObject;

/**
 * The config parameters (ul_config.json), one line each.
 */
public class CopParamConfigPanel extends ActivityPanel {
    private View pageView;

    @Override
    public View createView(Activity activity) {
        if (pageView != null) {
            return pageView;
        }
        LinearLayout page = ViewFactory.createPanelLayout(activity);
        Button close = ViewFactory.createSizedButton(activity, "关闭", -1, -2, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(pageView);
            }
        });
        page.addView(close);
        for (JsonObject.Member member : ULConfig.getConfig()) {
            page.addView(ViewFactory.createTextView(activity, member.getName() + ":" + member.getValue()));
        }
        ScrollView scrollView = ViewFactory.createScrollView(activity);
        scrollView.addView(page);
        pageView = scrollView;
        return pageView;
    }
}
