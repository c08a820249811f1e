/*
 * Checks the module that starts the Toutiao SDK and tells each ad object of the result, and how
 * show events reach the object whose code id matches their param.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.norrovia.Game;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.AdvDispatcher;

import com.eclipsesource.json.JsonValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ULAdvMToutiaoTest {
    /**
     * The app id is saved when the test object is built and restored after each test, since the
     * config is shared.
     */
    private final JsonValue appId = ULConfig.getConfig().get("s_sdk_adv_toutiao_appid");

    @After
    public void restoreConfig() {
        ULConfig.getConfig().set("s_sdk_adv_toutiao_appid", appId);
    }

    @Test
    public void initTellsTheObjects() {
        Game.idle();
        ULAdvMToutiaoBanner banner = (ULAdvMToutiaoBanner) AdvDispatcher.findAdvObject("ULAdvMToutiaoBanner_945001");
        // The init result is read from the banner's private flag by reflection.
        assertTrue(org.robolectric.util.ReflectionHelpers.<Boolean>getField(banner, "sdkInitialized"));
    }

    @Test
    public void aFailedStartIsReportedByALaterShow() {
        // An empty app id makes init fail, and the failure text is kept in the static
        // initErrorMsg.
        ULConfig.getConfig().set("s_sdk_adv_toutiao_appid", "");
        new ULAdvMToutiao().onInitModule();
        Game.idle();
        assertEquals("init sdk:fail:code=1;errorMsg=app id is empty", ULAdvMToutiao.initErrorMsg);
        // Registered after the failed init, this object refuses its show with that stored text and
        // code 0.
        AdvDispatcher.register(new ULAdvMToutiaoBanner("7"));
        Game.post("eventShowMToutiaoBannerAdv", "{\"param\":\"7\",\"userData\":\"u7\"}");
        assertEquals(ULAdvMToutiao.initErrorMsg, Game.last("/c/advShowFailed").getString("msg", ""));
        assertEquals("u7", Game.last("/c/advResult").getString("userData", ""));
        assertEquals(0, Game.last("/c/advResult").getInt("code", -1));
    }

    @Test
    public void aShowEventReachesTheObjectOfItsParam() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Game.idle();
        Game.post("eventShowMToutiaoBannerAdv", "{\"param\":\"945001\",\"userData\":\"u1\"}");
        assertEquals("ULAdvMToutiaoBanner_945001", Game.last("/c/advShowSuccess").getString("advKey", ""));

        // An unknown param only raises a toast, and the count of show successes stays at 1.
        Game.post("eventShowMToutiaoBannerAdv", "{\"param\":\"404\"}");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该参数无对应的广告对象"));
        assertEquals(1, Game.calls("/c/advShowSuccess").size());
        activity.finish();
    }
}
