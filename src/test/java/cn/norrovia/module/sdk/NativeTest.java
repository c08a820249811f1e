/*
 * Covers the native banner, whose show answers with the text and image values the game draws
 * itself. Shows are posted with param, advId, tag and userData. Refresh and click events then name
 * the ad by advKey and advId. A static set of helpers on ULAdvMToutiaoNativeBase picks defaults
 * for empty fields and chooses the image URL. Refusals before init and after a failed load report
 * code 0 with the show's userData.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.norrovia.Game;
import cn.norrovia.base.adv.AdvDispatcher;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdk.core.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    private static final String KEY = "ULAdvMToutiaoNativeBanner_945010";

    private static void start() {
        Robolectric.buildActivity(Activity.class).setup();
        Game.idle();
    }

    private static void show(String advId) {
        // For example, show("n1") posts advId "n1", tag "t-n1" and userData "u-n1", which the
        // later checks expect to see returned.
        Game.post("eventShowMToutiaoNativeBannerAdv", "{\"param\":\"945010\",\"advId\":\"" + advId + "\",\"tag\":\"t-" + advId + "\",\"userData\":\"u-" + advId + "\"}");
    }

    @Test
    public void aShowAnswersWithTheValuesToDrawTheAdFrom() {
        start();
        show("n1");
        JsonObject result = Game.last("/c/advResult");
        assertEquals(1, result.getInt("code", 0));
        assertEquals("u-n1", result.getString("userData", ""));
        JsonObject values = result.get("data").asObject();
        assertEquals("AD 945010", values.getString("title", ""));
        assertEquals("native ad 945010", values.getString("desc", ""));
        assertEquals("file:///ad/945010/icon.png", values.getString("url", ""));
        assertEquals("open", values.getString("targetTitle", ""));
        assertEquals("stand-in", values.getString("adSource", ""));
        // advShowData carries exactly the same values object as advResult.
        assertEquals(values, Game.last("/c/advShowData").get("data"));

        List<Object> events = new ArrayList<>();
        // Collects the data of each eventShowToutiaoAdvCallBack event posted on the bus.
        EventBus.getInstance().addListener("eventShowToutiaoAdvCallBack", 0, msg -> events.add(msg.data));
        int results = Game.calls("/c/advResult").size();
        // With isModuleCheck set, the values come back on the bus as one JSON string and no
        // advResult is reported.
        Game.post("eventShowMToutiaoNativeBannerAdv", "{\"param\":\"945010\",\"advId\":\"n2\",\"isModuleCheck\":true}");
        assertEquals(List.of(values.toString()), events);
        assertEquals(results, Game.calls("/c/advResult").size());
    }

    /**
     * Every text getter returns the same text, and the image list is null when no images are
     * given, so one helper covers both the empty and the missing case.
     */
    private static TTNativeAd ad(String text, TTImage icon, TTImage... images) {
        return new TTNativeAd() {
            public String getTitle() { return text; }
            public String getDescription() { return text; }
            public String getButtonText() { return text; }
            public String getSource() { return text; }
            public TTImage getIcon() { return icon; }
            public List<TTImage> getImageList() { return images.length == 0 ? null : List.of(images); }
        };
    }

    @Test
    public void emptyFieldsGetDefaultsAndTheIconComesBeforeTheFirstImage() {
        TTNativeAd empty = ad("", null);
        // An empty title, a null description and a null button text each get their fixed default,
        // while a null source becomes "".
        assertEquals("广告", ULAdvMToutiaoNativeBase.getTitle(empty));
        assertEquals("哇!这个实在太棒啦!", ULAdvMToutiaoNativeBase.getDescription(ad(null, null)));
        assertEquals("查看广告", ULAdvMToutiaoNativeBase.getButtonText(empty));
        assertEquals("", ULAdvMToutiaoNativeBase.getSource(ad(null, null)));
        assertEquals("", ULAdvMToutiaoNativeBase.getImageUrl(empty));
        // A null ad is accepted and yields "".
        assertEquals("", ULAdvMToutiaoNativeBase.getImageUrl(null));
        TTImage icon = new TTImage(10, 10, "icon");
        TTImage image = new TTImage(10, 10, "image");
        // A valid icon wins over the first image.
        assertEquals("icon", ULAdvMToutiaoNativeBase.getImageUrl(ad("", icon, image)));
        // An icon of 0 by 0 counts as unusable, so the first image's URL is used.
        assertEquals("image", ULAdvMToutiaoNativeBase.getImageUrl(ad("", new TTImage(0, 0, "bad"), image)));
        // With no icon, an image whose URL is empty yields "".
        assertEquals("", ULAdvMToutiaoNativeBase.getImageUrl(ad("", null, new TTImage(10, 10, ""))));
    }

    @Test
    public void aFailedLoadFailsTheShowAndAShowBeforeInitIsRefused() {
        Game.idle();
        show("n0");
        // Before init, the show is refused with the fixed message checked here.
        assertEquals("初始化还未完成,无法展示广告", Game.last("/c/advShowFailed").getString("msg", ""));
        start();
        ULAdvMToutiaoNativeBanner empty = new ULAdvMToutiaoNativeBanner("");
        AdvDispatcher.register(empty);
        empty.setEnabled(true);
        empty.showAdv(new JsonObject().add("advId", "e1").add("userData", "ue"));
        Game.idle();
        // The native load error reads "code=…;msg=…", unlike the "errCode=…;errMsg=…" form in the
        // banner tests.
        assertEquals("code=1;msg=code id is empty", Game.last("/c/advShowFailed").getString("msg", ""));
        assertEquals("ue", Game.last("/c/advShowFailed").getString("userData", ""));
        assertEquals("ue", Game.last("/c/advResult").getString("userData", ""));
        // The failure answers advResult with code 0 and the show's userData.
        assertEquals(0, Game.last("/c/advResult").getInt("code", -1));
    }

    @Test
    public void aClickIsReportedOnceWithTheShownTagAndARefreshPushesDataOnce() {
        start();
        show("n1");
        Game.post("eventRefreshNativeAdv", "{\"advKey\":\"" + KEY + "\",\"advId\":\"n1\"}");
        Game.post("eventRefreshNativeAdv", "{\"advKey\":\"" + KEY + "\",\"advId\":\"n1\"}");
        // Each refresh of the shown ad pushes its data once, so two refreshes give two pushes.
        assertEquals(2, Game.count("/c/advNativeData", KEY));
        assertEquals("AD 945010", Game.last("/c/advNativeData").get("data").asObject().getString("title", ""));

        Game.post("eventClickNativeAdv", "{\"advKey\":\"" + KEY + "\",\"advId\":\"n1\"}");
        Game.post("eventClickNativeAdv", "{\"advKey\":\"" + KEY + "\",\"advId\":\"n1\"}");
        // The second click on the same shown ad is not reported, and the one report carries the
        // tag from the show.
        assertEquals(1, Game.count("/c/advClick", KEY));
        assertEquals("t-n1", Game.last("/c/advClick").getString("tag", ""));
        assertEquals("AD 945010", Game.last("/c/advClick").get("data").asObject().getString("title", ""));
    }
}
