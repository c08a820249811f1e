/*
 * Resets SDK singletons and static fields before handing over to ULApplication.onCreate. Each
 * Robolectric test then starts with no event listeners, ad objects, current activity,
 * communication logs, check result, module-check pages or TapTap login. Private fields are reached
 * by name through ReflectionHelpers, so renaming one of them in the SDK breaks this reset only at
 * runtime.
 */
package cn.norrovia;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULApplication;
import cn.norrovia.base.adv.AdvConfigHolder;
import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.module.sdk.ULAdvMToutiao;
import cn.norrovia.module.sdk.ULTaptap;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import sdk.core.event.EventBus;

/**
 * The app under test: ULApplication, after the statics a previous test left are cleared (one
 * process runs every test, while the app starts anew for each).
 */
public class TestApplication extends ULApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.<Map<?, ?>>getField(EventBus.getInstance(), "listeners").clear();
        AdvDispatcher.advObjectMap.clear();
        ReflectionHelpers.setStaticField(NorroViaManager.class, "activity", null);
        while (!NorroViaManager.getCommunicationLogs().isEmpty()) {
            NorroViaManager.getCommunicationLogs().remove(0);
        }
        ReflectionHelpers.<StringBuilder>getField(AdvConfigHolder.getInstance(), "checkResult").setLength(0);
        ULAdvMToutiao.initErrorMsg = "";
        ReflectionHelpers.<java.util.List<?>>getStaticField(MCULManager.class, "modules").clear();
        ReflectionHelpers.setStaticField(MCULManager.class, "container", null);
        ReflectionHelpers.setStaticField(ULTaptap.class, "userInfo", null);
        ReflectionHelpers.setStaticField(ULTaptap.class, "loggedIn", false);
        // The super call comes last, so whatever the application sets up at startup lands in the
        // cleared state instead of being wiped by it.
        super.onCreate();
    }
}
