package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.module.modulecheck.debug.ActivityPanel;
import cn.norrovia.module.modulecheck.debug.CopDebugPage;
import cn.norrovia.module.modulecheck.debug.LogListPanel;
import cn.norrovia.module.modulecheck.debug.ResultPanel;
import cn.norrovia.module.modulecheck.debug.TestAccountPage;

import java.util.ArrayList;
import java.util.List;

import sdk.core.event.EventBus;
import sdk.core.event.EventMessage;

/**
 * The module-check tool: on the game's event eventShowModuleCheck it lays a full-screen container
 * over the game's activity, with a menu of the module pages and the debug pages.
 */
public class MCULManager {
    private static final List<MCULAdvBase> modules = new ArrayList<>();
    private static FrameLayout container;
    private static LogListPanel logPage;
    private static ResultPanel resultPage;

    public static void register(MCULAdvBase module) {
        modules.add(module);
    }

    public static void registerEvents() {
        EventBus.getInstance().addListener("eventShowModuleCheck", -1, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage msg) {
                msg.markHandled();
                open(NorroViaManager.getActivity());
            }
        });
    }

    public static FrameLayout getContainer() {
        return container;
    }

    /**
     * Brings the log and result pages up to date; called from any thread when a message is sent to
     * the game or a check line is added.
     */
    public static void refreshPages() {
        if (logPage != null) {
            logPage.refresh();
        }
        final ResultPanel page = resultPage;
        if (page != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    page.setLogText(AdvConfigHolder.getInstance().getCheckResult());
                }
            });
        }
    }

    private static void open(final Activity activity) {
        if (container != null && container.getParent() != null) {
            return;
        }
        container = new FrameLayout(activity);
        LinearLayout menu = ViewFactory.createPanelLayout(activity);
        Button close = ViewFactory.createSizedButton(activity, "关闭", -1, -2, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        });
        menu.addView(close);
        List<ActivityPanel> pages = new ArrayList<>(modules);
        List<String> names = new ArrayList<>();
        for (MCULAdvBase module : modules) {
            names.add(module.getDisplayName());
        }
        pages.add(new CopDebugPage());
        names.add("cop调试");
        pages.add(new TestAccountPage());
        names.add("测试统计");
        pages.add(logPage = new LogListPanel());
        names.add("通信日志");
        pages.add(resultPage = new ResultPanel());
        names.add("检测结果");
        for (int i = 0; i < pages.size(); i++) {
            final ActivityPanel page = pages.get(i);
            Button button = ViewFactory.createButton(activity, names.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = page.createView(activity);
                    if (view.getParent() != container) {
                        // a module page is kept across openings: it may still sit in an old container
                        page.closeView(view);
                        container.addView(view);
                    } else {
                        view.bringToFront();
                    }
                }
            });
            menu.addView(button);
        }
        container.addView(menu);
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
