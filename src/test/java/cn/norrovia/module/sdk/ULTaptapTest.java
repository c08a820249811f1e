/*
 * Covers TapTap login in the game: auto login at launch or on the game's request, and the cache
 * that lets a later launch skip the TapTap login. It also covers the anti-addiction codes and
 * their dialogs, the retry-or-exit dialogs after a login error or a cancel, and the update check
 * read from a web page. Each test starts the game activity after any config change it needs. The
 * config is restored after each test because the values are shared.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import cn.norrovia.Game;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.CacheManager;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.taptap.sdk.TapLoginHelper;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import sdk.core.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ULTaptapTest {
    /**
     * Both config values are saved when the test object is built, and restoreConfig puts them
     * back.
     */
    private final JsonValue autoLogin = ULConfig.getConfig().get("i_sdk_common_auto_login");
    private final JsonValue clientId = ULConfig.getConfig().get("s_sdk_taptap_client_id");
    /**
     * Collects the data of each eventOnUserLoginCallback, which counts login attempts that reached
     * a result.
     */
    private final List<Object> loginCallbacks = new ArrayList<>();
    private Activity game;

    @After
    public void restoreConfig() {
        ULConfig.getConfig().set("i_sdk_common_auto_login", autoLogin);
        ULConfig.getConfig().set("s_sdk_taptap_client_id", clientId);
    }

    private void startGame() {
        // The listener must be added before the activity is built, or the login during start-up
        // would be missed.
        EventBus.getInstance().addListener("eventOnUserLoginCallback", 0, msg -> loginCallbacks.add(msg.data));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Game.idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * The message of the latest dialog; it fails if no dialog has been shown.
     */
    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        Game.idle();
    }

    private static String lastLoginResult() {
        // The last message logged under LoginResultReporter, or null when nothing was logged.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoginResultReporter");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void firstLaunchLogsInThroughTapTapAndAnswersOnlyTheGamesRequest() {
        startGame();
        assertEquals(1, loginCallbacks.size());
        assertEquals(1, ((JsonObject) loginCallbacks.get(0)).getInt("code", 0));
        // The automatic login posts its callback on the bus, but /c/userLoginResult stays empty
        // until the game asks.
        assertNull(Game.last("/c/userLoginResult"));
        // The login result is cached under the "ULTaptap" group, where a later launch reads it.
        assertEquals("union_nv220client", CacheManager.getInstance().getString(game, "ULTaptap", "unionId", null));
        assertEquals("TapTap nv220client", CacheManager.getInstance().getString(game, "ULTaptap", "nickName", null));

        // A request from the game is answered from the finished login, with its userData and the
        // login data.
        Game.post("eventOnUserLogin", "{\"fromGame\":true,\"userData\":\"g1\"}");
        JsonObject result = Game.last("/c/userLoginResult");
        assertEquals(1, result.getInt("code", 0));
        assertEquals("g1", result.getString("userData", ""));
        JsonObject loginData = result.get("loginData").asObject();
        assertEquals("open_nv220client", loginData.getString("openId", ""));
        assertEquals("220001", loginData.getString("mgid", ""));
        assertEquals("taptap", loginData.getString("channel", ""));

        Game.post("eventGetUserInfoMsg", "{\"userData\":\"i1\"}");
        JsonObject info = Game.last("/c/getUserInfoMsgResult");
        assertEquals(1, info.getInt("code", -1));
        assertEquals("i1", info.getString("userData", ""));
        assertEquals("TapTap nv220client", info.get("userInfo").asObject().getString("nickName", ""));
    }

    @Test
    public void aLaterLaunchLogsInFromTheCache() {
        // Seeds all four cached fields, so start-up can log in from the cache.
        for (String[] entry : new String[][]{{"unionId", "u9"}, {"openId", "o9"}, {"nickName", "Cached"}, {"avatar", "a9"}}) {
            CacheManager.getInstance().putString(RuntimeEnvironment.getApplication(), "ULTaptap", entry[0], entry[1]);
        }
        // Cleared first, so a null afterwards shows the TapTap login was never started.
        TapLoginHelper.callback = null;
        startGame();
        assertNull(TapLoginHelper.callback);
        assertEquals(1, loginCallbacks.size());
        Game.post("eventGetUserInfoMsg", "{}");
        assertEquals("Cached", Game.last("/c/getUserInfoMsgResult").get("userInfo").asObject().getString("nickName", ""));
    }

    @Test
    public void withAutoLoginOffTheLoginWaitsForTheGame() {
        // With auto login at 0, no login runs at start, and a user info request answers code 0.
        ULConfig.getConfig().set("i_sdk_common_auto_login", 0);
        startGame();
        assertTrue(loginCallbacks.isEmpty());
        Game.post("eventGetUserInfoMsg", "{\"userData\":\"i0\"}");
        assertEquals(0, Game.last("/c/getUserInfoMsgResult").getInt("code", -1));
        Game.post("eventOnUserLogin", "{\"fromGame\":true,\"userData\":\"g2\"}");
        assertEquals(1, loginCallbacks.size());
        assertEquals("g2", Game.last("/c/userLoginResult").getString("userData", ""));
    }

    @Test
    public void antiAddictionCodesShowTheirDialogs() {
        startGame();
        // Code 9002 shows its dialog, and the positive button starts a login again, which adds the
        // second callback.
        AntiAddictionUIKit.callback.onCallback(9002, null);
        assertTrue(message().contains("您需要进行实名认证后才能进入游戏"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, loginCallbacks.size());

        // Code 1030 logs a failed login result, and its positive button also logs in again.
        AntiAddictionUIKit.callback.onCallback(1030, null);
        assertEquals("你为未成年玩家，当前无法进行游戏", message());
        assertEquals("login result:fail", lastLoginResult());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, loginCallbacks.size());

        // An unlisted code such as 77 asks for a retry, and the retry logs in again.
        AntiAddictionUIKit.callback.onCallback(77, null);
        assertEquals("防沉迷出现未知错误，是否重试", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, loginCallbacks.size());

        // Code 1000 keeps the game open until the positive button, which finishes it.
        AntiAddictionUIKit.callback.onCallback(1000, null);
        assertEquals("游戏时长已达上限", message());
        assertFalse(game.isFinishing());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void anUnknownCodesExitButtonEndsTheGame() {
        startGame();
        // Code 1050 shows the same text as 1000; the unlisted -3 then shows a dialog whose
        // negative button ends the game.
        AntiAddictionUIKit.callback.onCallback(1050, null);
        assertEquals("游戏时长已达上限", message());
        AntiAddictionUIKit.callback.onCallback(-3, null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aLoginErrorRetriesTheSameRequestOrExits() {
        ULConfig.getConfig().set("i_sdk_common_auto_login", 0);
        // An empty client id makes the login fail, which brings up the error dialog.
        ULConfig.getConfig().set("s_sdk_taptap_client_id", "");
        startGame();
        Game.post("eventOnUserLogin", "{\"fromGame\":true,\"userData\":\"e1\"}");
        assertEquals("登录失败", message());
        AlertDialog first = dialog();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("登录失败", message());
        // A retry that fails again shows a new dialog instance, not the first one.
        assertTrue(first != dialog());
        click(DialogInterface.BUTTON_NEGATIVE);
        // The negative button logs a failed result and finishes the game.
        assertEquals("login result:fail", lastLoginResult());
        assertTrue(game.isFinishing());
    }

    @Test
    public void aCancelledLoginAsksAgainAndRetriesTheSameRequest() {
        ULConfig.getConfig().set("i_sdk_common_auto_login", 0);
        startGame();
        Game.post("eventOnUserLogin", "{\"fromGame\":true,\"userData\":\"c1\"}");
        // A cancel brings up a dialog, and its positive button retries the same request, so the
        // game gets a second result carrying c1.
        TapLoginHelper.callback.onLoginCancel();
        assertEquals("为确保防沉迷功能正常运行，登录不可取消", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("c1", Game.last("/c/userLoginResult").getString("userData", ""));
        assertEquals(2, Game.calls("/c/userLoginResult").size());

        // A second cancel offers the same dialog, and its negative button ends the game.
        TapLoginHelper.callback.onLoginCancel();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void anEmptyUnionIdSkipsAntiAddiction() {
        startGame();
        // A fresh ULTaptap given only the activity has no union id, so applyLogin logs a skip and
        // posts no login callback.
        ULTaptap taptap = new ULTaptap();
        org.robolectric.util.ReflectionHelpers.setField(taptap, "activity", game);
        int logins = loginCallbacks.size();
        taptap.applyLogin(true);
        Game.idle();
        assertEquals("login result:skip", lastLoginResult());
        assertEquals(logins, loginCallbacks.size());
    }

    private ScriptResultCallback pageReader() {
        // The "220" passed here comes back in the log line written when the update is started.
        return new ScriptResultCallback(new UpdateWebViewClient(new ULTaptap(), new WebView(game), game, "220"));
    }

    @Test
    public void theUpdateCheckPromptsOnlyForAHigherVersionAndUpdatesThroughTapTap() {
        startGame();
        AlertDialog before = dialog();
        // The value is a JSON string literal that wraps the page's JSON; version 110 brings no new
        // dialog, while 111, given as a string, does.
        pageReader().onReceiveValue("\"{\\\"data\\\":{\\\"download\\\":{\\\"apk\\\":{\\\"version_code\\\":110,\\\"version_name\\\":\\\"1.1.0\\\"}}}}\"");
        assertTrue(before == dialog());
        pageReader().onReceiveValue("\"{\\\"data\\\":{\\\"download\\\":{\\\"apk\\\":{\\\"version_code\\\":\\\"111\\\",\\\"version_name\\\":\\\"1.1.1\\\"}}}}\"");
        assertTrue(message().contains("最新版本：1.1.1"));
        assertTrue(message().contains("当前版本：1.1.0"));
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts the update, which is logged under the TapGameUtil tag.
        assertEquals("update:220", ShadowLog.getLogsForTag("TapGameUtil").get(0).msg);
    }
}
