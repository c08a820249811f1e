/*
 * Checks the interstitial and the full-screen video as the game sees them, with one run per row of
 * type, code id and the name of the field that holds the loaded ads. A show takes an ad from that
 * field. Play ends after the ad's play time, and the close then reports and reloads. The second
 * test walks through the refusals in order: not initialised, not ready, loading, and a failed
 * load.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.Game;
import cn.norrovia.base.adv.AdvDispatcher;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Queue;

/**
 * The interstitial and the full-screen video, as the game sees them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FullScreenTest {
    private final String type;
    private final String id;
    /**
     * The field is read by reflection: "adCache" for Inter and "adQueue" for InterVideo, each
     * typed as a Queue of loaded video ads.
     */
    private final String queue;

    public FullScreenTest(String type, String id, String queue) {
        this.type = type;
        this.id = id;
        this.queue = queue;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> ads() {
        return Arrays.asList(new Object[][]{{"Inter", "945004", "adCache"}, {"InterVideo", "945005", "adQueue"}});
    }

    private String key() {
        return "ULAdvMToutiao" + type + "_" + id;
    }

    private void show(String userData) {
        Game.post("eventShowMToutiao" + type + "Adv", "{\"param\":\"" + id + "\",\"userData\":\"" + userData + "\"}");
    }

    /**
     * Returns the message of the latest refused show, or "" when it has none.
     */
    private String refusal() {
        return Game.last("/c/advShowFailed").getString("msg", "");
    }

    @Test
    public void showsFromTheQueueReportsOneClickAndReloadsOnClose() {
        Robolectric.buildActivity(Activity.class).setup();
        Game.idle();
        ULAdvObjectBase ad = AdvDispatcher.findAdvObject(key());
        // Peeks before the show because the show removes the ad from the queue, and the test still
        // needs the ad's listener to send clicks.
        TTFullScreenVideoAd video = ReflectionHelpers.<Queue<TTFullScreenVideoAd>>getField(ad, queue).peek();
        show("u1");
        assertEquals(1, Game.count("/c/advShowSuccess", key()));
        assertEquals("u1", Game.last("/c/advShowData").getString("userData", ""));
        assertEquals(1, Game.calls("/c/advFullScreenShow").size());
        video.listener.onAdVideoBarClick();
        // A repeated bar click during the same show is reported once.
        video.listener.onAdVideoBarClick();
        assertEquals(1, Game.count("/c/advClick", key()));

        // Idling for the ad's play time lets play end; that closes the ad, reports the full-screen
        // close and reloads, hence the second load success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTFullScreenVideoAd.PLAY_MS));
        assertEquals(1, Game.count("/c/advClose", key()));
        assertEquals(1, Game.calls("/c/advFullScreenClose").size());
        assertEquals(2, Game.count("/c/advLoadSuccess", key()));
        // The reloaded ad fills the queue again, so this show succeeds.
        show("u2");
        assertEquals(2, Game.count("/c/advShowSuccess", key()));
    }

    @Test
    public void notInitNotReadyLoadingAndFailedLoadsRefuseTheShow() throws Exception {
        Game.idle();
        show("u0");
        assertEquals("adv not init", refusal());

        Robolectric.buildActivity(Activity.class).setup();
        Game.idle();
        show("u1");
        // shown, not closed yet: the queue is empty and a second show finds nothing
        ULAdvObjectBase ad = AdvDispatcher.findAdvObject(key());
        ad.showAdv(new com.eclipsesource.json.JsonObject().add("userData", "u2"));
        // The "not ready" refusal also answers advResult with the refused show's userData, u2.
        assertEquals("adv not ready", refusal());
        assertEquals("u2", Game.last("/c/advResult").getString("userData", ""));
        ad.showAdv(new com.eclipsesource.json.JsonObject().add("userData", "u3"));
        // Between the two refusals a load has begun, so the third show is refused as loading
        // rather than not ready.
        assertEquals("adv is loading", refusal());

        // Built by reflection from the type with an empty code id, so its load fails for both
        // classes.
        ULAdvObjectBase empty = (ULAdvObjectBase) Class.forName("cn.norrovia.module.sdk.ULAdvMToutiao" + type)
                .getConstructor(String.class).newInstance("");
        AdvDispatcher.register(empty);
        empty.onSdkInitResult(true);
        Game.idle();
        empty.showAdv(new com.eclipsesource.json.JsonObject());
        assertEquals("errCode=1;errMsg=code id is empty", refusal());
    }
}
