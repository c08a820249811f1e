/*
 * Debug panel that shows the ad check result text from AdvConfigHolder in a scrollable text view
 * under a close button. The text is read once when the view is first built; later changes arrive
 * only through setLogText, and later createView calls return the cached view.
 */
package cn.norrovia.module.modulecheck.debug;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.module.modulecheck.ViewFactory;

public class ResultPanel extends ActivityPanel {
    private TextView logText;
    private View rootView;

    @Override
    public View createView(Activity activity) {
        if (rootView != null) {
            return rootView;
        }
        LinearLayout rootLayout = ViewFactory.createPanelLayout(activity);
        ScrollView scrollView = ViewFactory.createScrollView(activity);
        LinearLayout resultLayout = ViewFactory.createContentLayout(activity);
        Button closeButton = ViewFactory.createSizedButton(activity, "关闭", ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(rootView);
            }
        });
        // The close button sits on the outer layout, outside the ScrollView, so it stays visible
        // while the result text scrolls.
        rootLayout.addView(closeButton);
        logText = new TextView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 30, 20, 0);
        logText.setLayoutParams(lp);
        logText.setTextColor(Color.WHITE);
        logText.setTextSize(12f);
        logText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // toString is called on the check result directly, and the text is set only when that
        // string is non-empty.
        String resultStr = AdvConfigHolder.getInstance().getCheckResult().toString();
        if (!TextUtils.isEmpty(resultStr)) {
            logText.setText(resultStr);
        }
        resultLayout.addView(logText);
        scrollView.addView(resultLayout);
        rootLayout.addView(scrollView);
        this.rootView = rootLayout;

        return rootLayout;
    }

    public void setLogText(String str) {
        // Before createView has run there is no text view, so the new text is silently dropped.
        if (this.logText != null) {
            this.logText.setText(str);
        }
    }
}
