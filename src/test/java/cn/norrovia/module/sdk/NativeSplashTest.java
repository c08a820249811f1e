/*
 * Runs the native splash ad inside the splash screen that the game opens at launch. The countdown
 * and click paths rely on real time: another thread drives the countdown, so the tests sleep and
 * drain the main looper in turns. A show that gets no answer within 3 s fails through a
 * java.util.Timer. The last two tests wait for that timer's thread to end before they check the
 * failure.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.norrovia.Game;
import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import sdk.core.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class NativeSplashTest {
    private static final String KEY = "ULAdvMToutiaoNativeSplash_945011";
    /**
     * The splash activity and its controller are both kept, so a test can check isFinishing or
     * destroy the screen mid-show.
     */
    private ULSplashActivity splash;
    private org.robolectric.android.controller.ActivityController<ULSplashActivity> splashScreen;
    private ULAdvMToutiaoNativeSplash nativeSplash;

    /** The game starts with its splash screen, and the native splash is enabled. */
    private void start() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting up the game activity starts the splash screen, and its intent is taken from the
        // shadow to build that screen.
        Intent intent = shadowOf(game).getNextStartedActivity();
        splashScreen = Robolectric.buildActivity(ULSplashActivity.class, intent).setup();
        splash = splashScreen.get();
        Game.idle();
        // Registered and enabled by hand, with the id 945011 that makes up KEY.
        nativeSplash = new ULAdvMToutiaoNativeSplash("945011");
        AdvDispatcher.register(nativeSplash);
        nativeSplash.setEnabled(true);
    }

    /** Lets the scheduler's thread and the main looper run until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 s; it returns silently on timeout, so each caller
        // asserts afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Draining the looper after each sleep runs whatever the other thread has posted to
            // the main thread.
            Game.idle();
        }
    }

    @Test
    public void theAdIsDrawnAndCountsDownToTheFinish() throws Exception {
        start();
        nativeSplash.showAdv(new JsonObject().add("userData", "ns"));
        Game.idle();
        assertNotNull(Game.findText(splash, "AD 945011"));
        // The countdown starts at "5s", and the same view is then watched as it changes.
        TextView time = Game.findText(splash, "5s");
        assertEquals("native ad 945011", ((TextView) splash.findViewById(
                splash.getResources().getIdentifier("ul_native_desc", "id", splash.getPackageName()))).getText().toString());
        assertEquals("ns", Game.last("/c/advResult").getString("userData", ""));
        assertEquals(1, Game.count("/c/advShowSuccess", KEY));

        long started = System.currentTimeMillis();
        // Waits for the first tick to "4s", and the splash must still be open at that point.
        waitFor(() -> "4s".contentEquals(time.getText()));
        assertFalse(splash.isFinishing());
        waitFor(splash::isFinishing);
        assertTrue(splash.isFinishing());
        assertEquals("0s", time.getText().toString());
        // From before the first tick to the finish, with the text at "0s", at least 4000 ms must
        // pass.
        assertTrue(System.currentTimeMillis() - started >= 4000);
    }

    @Test
    public void skipFinishesSoonAndAClickIsReported() throws Exception {
        start();
        nativeSplash.showAdv(new JsonObject().add("userData", "ns"));
        Game.idle();
        // One click comes through the bus event and one from the ad's view, so two click reports
        // are expected.
        EventBus.getInstance().post("eventOnToutiaoNativeSplashClick", null);
        // the ad's view: the title sits in the content box of the inflated layout
        ((android.view.View) Game.findText(splash, "AD 945011").getParent().getParent()).performClick();
        assertEquals(2, Game.count("/c/advClick", KEY));
        assertEquals("AD 945011", Game.last("/c/advClick").get("data").asObject().getString("title", ""));

        long started = System.currentTimeMillis();
        // The skip button must finish the splash well before the countdown would, in under 2 s
        // here.
        Game.findText(splash, "跳过").performClick();
        waitFor(splash::isFinishing);
        assertTrue(splash.isFinishing());
        assertTrue(System.currentTimeMillis() - started < 2000);
    }

    @Test
    public void noAnswerWithin3sFailsTheShowAndTheLateAnswerIsDropped() throws Exception {
        start();
        nativeSplash.showAdv(new JsonObject().add("userData", "late"));
        // the load's answer waits on the main looper
        awaitTimeout();
        // The failure message is compared exactly, and neither the ad view nor a show success may
        // follow the late answer.
        assertEquals("request time is too lang", Game.last("/c/advShowFailed").getString("msg", ""));
        assertNull(Game.findText(splash, "AD 945011"));
        assertEquals(0, Game.count("/c/advShowSuccess", KEY));
    }

    /** The 3 s timer runs on its own thread, which ends once the timer has fired. */
    private static void awaitTimeout() throws InterruptedException {
        // java.util.Timer names its thread "Timer-" plus a number by default; each such thread is
        // joined for up to 10 s.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                thread.join(10000);
            }
        }
        // Drains the looper after the join, so the failure the timer posted gets reported.
        Game.idle();
    }

    @Test
    public void theTimeoutFailsTheShowAfterTheSplashScreenIsGone() throws Exception {
        start();
        nativeSplash.showAdv(new JsonObject().add("userData", "gone"));
        // The splash screen is destroyed before the timeout fires, yet the failure and advResult
        // still carry the show's userData.
        splashScreen.pause().stop().destroy();
        Game.idle();
        awaitTimeout();
        assertEquals("gone", Game.last("/c/advShowFailed").getString("userData", ""));
        assertEquals("gone", Game.last("/c/advResult").getString("userData", ""));
    }
}
