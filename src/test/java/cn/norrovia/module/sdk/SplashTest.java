/*
 * Starts the game, which opens the splash screen, and checks the splash ad from show through click
 * to close. Looper time is advanced by hand, so the play time and the give-up delay are exact. A
 * load failure and a missing SDK both fail the show.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.norrovia.Game;
import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.launch.ULSplashActivity;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static final String KEY = "ULAdvMToutiaoSplash_945007";

    /** Starts the game; the SDK asks for its splash screen, which is then created. */
    private static ULSplashActivity startGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent splash = shadowOf(game).getNextStartedActivity();
        // The game's first started activity must be the splash screen, or the tests would drive
        // the wrong screen.
        assertEquals(ULSplashActivity.class.getName(), splash.getComponent().getClassName());
        ULSplashActivity activity = Robolectric.buildActivity(ULSplashActivity.class, splash).setup().get();
        Game.idle();
        return activity;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theSplashShowsItsAdAndFinishesWhenTheAdCloses() {
        ULSplashActivity splash = startGame();
        TextView ad = Game.findText(splash, "SPLASH 945007");
        assertNotNull(ad);
        assertEquals(1, Game.count("/c/advShowSuccess", KEY));
        ad.performClick();
        // A repeated click on the same splash ad is reported once.
        ad.performClick();
        assertEquals(1, Game.count("/c/advClick", KEY));
        // After the ad's play time it closes once, and the splash screen finishes.
        idleFor(CSJSplashAd.PLAY_MS);
        assertEquals(1, Game.count("/c/advClose", KEY));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLoadFailureFailsTheShow() {
        startGame();
        // An empty code id makes the load fail, and the show reports that error with its userData.
        ULAdvMToutiaoSplash empty = new ULAdvMToutiaoSplash("");
        AdvDispatcher.register(empty);
        empty.setEnabled(true);
        empty.showAdv(new JsonObject().add("userData", "s1"));
        Game.idle();
        assertEquals("code=1;msg=code id is empty", Game.last("/c/advShowFailed").getString("msg", ""));
        assertEquals("s1", Game.last("/c/advShowFailed").getString("userData", ""));
    }

    @Test
    public void withoutTheSdkTheShowFailsAtOnceAndTheSplashGivesUp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Game.idle();
        // Disabling the registered splash object before the splash screen exists makes its show
        // fail at once with "adv not init".
        AdvDispatcher.findAdvObject(KEY).setEnabled(false);
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("adv not init", Game.last("/c/advShowFailed").getString("msg", ""));
        // With no ad, the splash stays open through 4000 ms of looper time and has finished by
        // 5000 ms.
        idleFor(4000);
        assertFalse(splash.isFinishing());
        idleFor(1000);
        assertTrue(splash.isFinishing());
    }
}
