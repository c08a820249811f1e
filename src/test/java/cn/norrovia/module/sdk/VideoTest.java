/*
 * Drives a rewarded-video ad through its finish, skip and error paths under Robolectric and checks
 * the events the game side receives. Before each test an activity is built, pending main-looper
 * work runs, the cached ad is taken from the dispatcher's queue and the show is posted. Each test
 * then calls that ad's listener directly or advances the main-looper clock.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.Game;
import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.base.adv.AdvEventHelper;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The dispatcher looks ads up by this key; its numeric suffix matches the "param" sent in the
     * show event.
     */
    private static final String KEY = "ULAdvMToutiaoVideo_945006";
    private TTRewardVideoAd video;

    @Before
    public void loadAndShow() {
        Robolectric.buildActivity(Activity.class).setup();
        Game.idle();
        // peek leaves the ad in the queue; the tests only need the listener the show hooks onto
        // it.
        video = ReflectionHelpers.<Queue<TTRewardVideoAd>>getField(AdvDispatcher.findAdvObject(KEY), "adCache").peek();
        Game.post("eventShowMToutiaoVideoAdv", "{\"param\":\"945006\",\"userData\":\"v1\"}");
        // Show must succeed exactly once here, or every test below would start from the wrong
        // state.
        assertEquals(1, Game.count("/c/advShowSuccess", KEY));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aFinishedVideoEarnsTheReward() {
        // Advancing the main looper by the play length lets the delayed completion callbacks run.
        idleFor(TTRewardVideoAd.PLAY_MS);
        assertEquals("v1", Game.last("/c/advRewardSuccess").getString("userData", ""));
        assertEquals(1, Game.last("/c/advResult").getInt("code", -1));
        assertEquals(1, Game.count("/c/advClose", KEY));
        // Two load successes: one from before the show and one more once the finished ad is gone,
        // so a fresh ad is fetched.
        assertEquals(2, Game.count("/c/advLoadSuccess", KEY));
    }

    @Test
    public void aSkippedVideoEarnsNothingAndClosesOnce() {
        video.listener.onSkippedVideo();
        video.listener.onAdClose();
        // The second close is a repeat; the count of one below checks it is not reported again.
        video.listener.onAdClose();
        assertEquals(AdvEventHelper.notRewardedMessage, Game.last("/c/advRewardFail").getString("msg", ""));
        assertNull(Game.last("/c/advRewardSuccess"));
        assertEquals(1, Game.count("/c/advClose", KEY));
    }

    @Test
    public void aVideoErrorFailsTheShowAndRetries() {
        video.listener.onVideoError();
        assertEquals("play error", Game.last("/c/advShowFailed").getString("msg", ""));
        // A new show right after the error fails at once and carries the new userData "v2".
        Game.post("eventShowMToutiaoVideoAdv", "{\"param\":\"945006\",\"userData\":\"v2\"}");
        assertEquals("v2", Game.last("/c/advShowFailed").getString("userData", ""));
        // Eleven seconds of main-looper time let the retry load run, which gives the second load
        // success.
        idleFor(11000);
        assertEquals(2, Game.count("/c/advLoadSuccess", KEY));
    }
}
