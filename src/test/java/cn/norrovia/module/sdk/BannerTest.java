/*
 * Drives each banner type through the game's event interface under Robolectric, with one run per
 * parameter row of type name and code id. Shows are posted as events whose name embeds the type
 * and whose JSON carries the id as param plus a userData string. Each test then checks the reports
 * the game receives on its /c/ paths. The first test follows one banner through show, click,
 * close, dislike and reload, the second ends the game activity, and the third covers refusals
 * before init and after a failed load.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.norrovia.Game;
import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import static org.robolectric.Shadows.shadowOf;

/**
 * The three banners, as the game sees them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BannerTest {
    /**
     * The type is both the class-name suffix and the event-name infix, and the id is the code id
     * the object was registered with.
     */
    private final String type;
    private final String id;

    public BannerTest(String type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * The name pattern labels each run by its type, so a failure names the banner it came from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> banners() {
        return Arrays.asList(new Object[][]{{"Banner", "945001"}, {"Banner300_250", "945002"}, {"Banner300_150", "945003"}});
    }

    /**
     * Matches the key the dispatcher registers the object under; for example "Banner300_250" and
     * "945002" give "ULAdvMToutiaoBanner300_250_945002".
     */
    private String key() {
        return "ULAdvMToutiao" + type + "_" + id;
    }

    private void show(String userData) {
        // The userData is pasted into the JSON unescaped, so it must hold no quote or backslash;
        // show("u1") for the first row posts eventShowMToutiaoBannerAdv with
        // {"param":"945001","userData":"u1"}.
        Game.post("eventShowMToutiao" + type + "Adv", "{\"param\":\"" + id + "\",\"userData\":\"" + userData + "\"}");
    }

    @Test
    public void showClickCloseAndDislike() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Game.idle();
        TextView ad = Game.findText(activity, "AD " + id);
        View container = (View) ad.getParent();
        // A loaded banner stays hidden until a show, which the VISIBLE check right after the first
        // show relies on.
        assertEquals(View.GONE, container.getVisibility());

        show("u1");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(key(), Game.last("/c/advShowSuccess").getString("advKey", ""));
        assertEquals("u1", Game.last("/c/advShowData").getString("userData", ""));
        ad.performClick();
        // The second click of the same show must not be reported again, so the click count stays
        // at 1.
        ad.performClick();
        assertEquals(1, Game.calls("/c/advClick").size());
        show("u2");
        // A new show allows one more click report, which brings the count to 2.
        ad.performClick();
        assertEquals(2, Game.calls("/c/advClick").size());

        Game.post("eventCloseAdv", "{\"advKey\":\"" + key() + "\",\"userData\":\"c1\"}");
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(1, Game.calls("/c/advClose").size());
        // The close answers with code 1 and the close event's own userData, not the show's.
        assertEquals(1, Game.last("/c/advResult").getInt("code", -1));
        assertEquals("c1", Game.last("/c/advResult").getString("userData", ""));

        show("u3");
        ULAdvObjectBase banner = AdvDispatcher.findAdvObject(key());
        TTNativeExpressAd expressAd = ReflectionHelpers.getField(banner, "expressAd");
        // Choosing a dislike option closes the banner with the userData of the latest show, u3,
        // and starts a reload.
        expressAd.dislikeCallback.onSelected(0, "不感兴趣", false);
        assertEquals("u3", Game.last("/c/advClose").getString("userData", ""));
        // the reload has begun: a show now is refused
        show("u4");
        assertEquals("adv is loading", Game.last("/c/advShowFailed").getString("msg", ""));
        Game.idle();
        // The two load successes are the first load at start-up and the reload after the dislike.
        assertEquals(2, Game.count("/c/advLoadSuccess", key()));
        assertNotNull(Game.findText(activity, "AD " + id));
    }

    @Test
    public void theGameScreensEndReleasesTheAdAndRefusesLaterShows() {
        org.robolectric.android.controller.ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Game.idle();
        TTNativeExpressAd expressAd = ReflectionHelpers.getField(AdvDispatcher.findAdvObject(key()), "expressAd");
        // Ending the game activity must destroy the express ad and drop the object back to its
        // not-initialised state.
        game.pause().stop().destroy();
        assertTrue(expressAd.destroyed);
        show("u1");
        assertEquals("adv not init", Game.last("/c/advShowFailed").getString("msg", ""));
    }

    @Test
    public void showIsRefusedBeforeInitAndAfterAFailedLoadWhichRetries() throws Exception {
        // Before any activity is set up, the ad objects answer every show with "adv not init".
        Game.idle();
        show("u1");
        assertEquals("adv not init", Game.last("/c/advShowFailed").getString("msg", ""));

        Robolectric.buildActivity(Activity.class).setup();
        // The class is looked up from the type and given an empty code id, so one body covers all
        // three banner classes.
        ULAdvObjectBase empty = (ULAdvObjectBase) Class.forName("cn.norrovia.module.sdk.ULAdvMToutiao" + type)
                .getConstructor(String.class).newInstance("");
        AdvDispatcher.register(empty);
        // Reporting a successful init starts a load, which fails because the code id is empty.
        empty.onSdkInitResult(true);
        Game.idle();
        String error = "errCode=1;errMsg=code id is empty";
        assertEquals(error, Game.last("/c/advLoadFailed").getString("msg", ""));
        // A show after the failed load is refused with the load's own error text.
        empty.showAdv(com.eclipsesource.json.Json.object().add("userData", "u2"));
        assertEquals(error, Game.last("/c/advShowFailed").getString("msg", ""));
        int failures = Game.calls("/c/advLoadFailed").size();
        // Within 11 s of main-looper time exactly one more load failure is reported, so a failed
        // load schedules a retry inside that window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(failures + 1, Game.calls("/c/advLoadFailed").size());
    }
}
