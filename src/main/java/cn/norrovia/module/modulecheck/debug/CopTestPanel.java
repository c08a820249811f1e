package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.utils.CacheManager;

/**
 * The cop debug values saved by CopDebugPage, as they stand when first opened.
 */
public class CopTestPanel extends ActivityPanel {
    private View pageView;

    @Override
    public View createView(Activity activity) {
        if (pageView != null) {
            return pageView;
        }
        CacheManager cache = CacheManager.getInstance();
        LinearLayout page = ViewFactory.createPanelLayout(activity);
        Button close = ViewFactory.createSizedButton(activity, "关闭", -1, -2, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(pageView);
            }
        });
        page.addView(close);
        page.addView(ViewFactory.createTextView(activity, "isCopDebugOpen:" + cache.getBoolean(activity, "ul_mc_config", "isCopDebugOpen", false)));
        page.addView(ViewFactory.createTextView(activity, "copDebugCityId:" + cache.getInt(activity, "ul_mc_config", "copDebugCityId", 0)));
        page.addView(ViewFactory.createTextView(activity, "copDebugProviderId:" + cache.getInt(activity, "ul_mc_config", "copDebugProviderId", 0)));
        page.addView(ViewFactory.createTextView(activity, "copDebugTemplateId:" + cache.getString(activity, "ul_mc_config", "copDebugTemplateId", "")));
        pageView = page;
        return pageView;
    }
}
