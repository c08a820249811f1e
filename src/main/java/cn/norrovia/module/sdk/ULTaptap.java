/*
 * Connects the host framework to TapTap login, the TapTap anti-addiction UI kit and TapDB, and
 * checks the store for a newer build. initModule restores cached account fields, registers
 * event-bus listeners, initialises the SDKs, optionally logs in, then starts the update check.
 * startLogin either runs a TapTap login, whose success calls applyLogin(false), or reuses the
 * cached account through applyLogin(true). applyLogin then starts anti-addiction, and its callback
 * builds and posts the login result. Login state sits in static fields, while the account ids are
 * per instance.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.norrovia.base.LogUtil;
import cn.norrovia.base.LoginResultReporter;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.callback.SdkModuleListener;
import cn.norrovia.utils.CacheManager;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.GzipUtils;
import cn.norrovia.utils.HttpUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.tds.tapdb.sdk.TapDB;

import sdk.core.event.EventBus;
import sdk.core.event.EventMessage;
import sdk.core.model.UserInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class ULTaptap extends ULModuleBaseSdk implements SdkModuleListener {
    private static final String TAG = "ULTaptap";
    /**
     * Set from config in initModule. When true, the module logs in without waiting for an
     * eventOnUserLogin request.
     */
    private static boolean autoLogin = true;
    /**
     * Created on the first applyLogin and reused after that. Until then it is null, which makes
     * eventGetUserInfoMsg reply with code 0.
     */
    private static UserInfo userInfo;
    private static String clientId;
    private Activity activity;
    /**
     * Restored from the cache in initModule and overwritten after a fresh TapTap login. An empty
     * unionId or openId forces a real login.
     */
    private String unionId, openId, nickName, avatar;
    /**
     * The reply for the current login request. startLogin creates it with userData, and the
     * anti-addiction success case adds code, msg and loginData before posting it.
     */
    private static JsonObject loginResult;
    /**
     * loggedIn is set only after anti-addiction success and cleared on account exit, and it gates
     * enterGame/leaveGame in the lifecycle hooks. fromGame records whether the result must also go
     * back over JsonRpcCall.
     */
    private static boolean loggedIn, fromGame;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public ModuleStatus getStatus() {
        return null;
    }

    @Override
    public void onMessage(JsonValue msg) {

    }

    @Override
    public void onAction(ModuleAction action) {

    }

    @Override
    public void onEvent(ModuleEvent evt) {

    }

    @Override
    public void initModule() {
        // Both sizes are set to wrap the content before anything else runs.
        DisplayConfig.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayConfig.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = NorroViaManager.getActivity();

        LoginResultReporter.init();

        // Any config value other than 1 turns auto login off. The fallback passed is 1.
        autoLogin = ULTool.getConfigInt("i_sdk_common_auto_login", 1) == 1;

        // These reads must come before startLogin below. startLogin chooses between cached and
        // fresh login by whether unionId and openId are empty.
        this.unionId = CacheManager.getInstance().getString(activity, TAG, "unionId", null);
        this.openId = CacheManager.getInstance().getString(activity, TAG, "openId", null);
        this.nickName = CacheManager.getInstance().getString(activity, TAG, "nickName", null);
        this.avatar = CacheManager.getInstance().getString(activity, TAG, "avatar", null);

        // Listeners and SDK setup must happen before auto login, because login completes through
        // the AntiAddictionUIKit callback set up in initAntiAddiction.
        registerEventListeners();
        initAntiAddiction();
        if (autoLogin) {
            startLogin(null);
        }
        checkUpdate(NorroViaManager.getActivity());
    }

    /**
     * Initialises TapTap login, the anti-addiction UI and TapDB with the same configured client
     * id. The anti-addiction callback drives the rest of the login flow.
     */
    private void initAntiAddiction() {
        clientId = ULTool.getConfigString("s_sdk_taptap_client_id", "");
        LogUtil.info(TAG, "clientId:" + clientId);

        TapLoginHelper.init(NorroVia.getApplication(), clientId);

        Config config =
                new Config.Builder()
                        // 这里的 Client ID 是指游戏的客户端 ID
                        .withClientId(clientId)
                        // 在登录接口中，使用 TapTap 登录
                        .enableTapLogin(true)
                        // 不显示切换账号按钮
                        .showSwitchAccount(false)
                        .build();
        // The callback maps kit result codes to behaviour. 500 completes login. 9002 and 1030
        // report failure and retry after an alert. 1000 logs out and then shows the time-limit
        // alert. 1050 offers only exit, and 1001 is only logged.
        AntiAddictionUIKit.init(NorroViaManager.getActivity(), config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> data) {
                LogUtil.info(TAG, "onCallback:code=" + code);
                if (data != null) {
                    LogUtil.warn(TAG, "onCallback:" + data);
                }
                switch (code) {
                    // 防沉迷登录成功
                    case 500:
                        LogUtil.debug(TAG, "防沉迷登陆成功");
                        LoginResultReporter.report("succ");
                        ULTool.showToast(NorroViaManager.getActivity(), "实名认证成功");
                        // loginResult is the object created by the startLogin that began this
                        // attempt, so the requester's userData stays in the reply.
                        loginResult.set("code", 1);
                        loginResult.set("msg", "登录成功");
                        JsonObject loginData = new JsonObject();
                        loginData.set("mgid", ULTool.getConfigString("s_sdk_common_account_id", ""));
                        loginData.set("channel", "taptap");
                        loginData.set("openId", NorroViaManager.getOpenId());
                        loginResult.set("loginData", loginData);
                        EventBus.getInstance().post("eventOnUserLoginCallback", loginResult);
                        // Only requests marked fromGame get the result over JsonRpcCall. Every
                        // success is still posted on the event bus.
                        if (fromGame)
                            NorroViaManager.JsonRpcCall("/c/userLoginResult", loginResult);
                        AntiAddictionUIKit.enterGame();
                        loggedIn = true;
                        return;
                    // 防沉迷登陆过程中点击了切换账号按钮
                    case 1001:
                        LogUtil.debug(TAG, "防沉迷实名认证过程中点击了切换账号按钮");
                        return;
                    // 防沉迷实名认证过程中点击了关闭实名窗
                    case 9002:
                        LogUtil.debug(TAG, "防沉迷实名认证过程中点击了关闭实名窗");
                        LoginResultReporter.report("fail");
                        DialogHelper.getInstance().showAlert(NorroViaManager.getActivity(), "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您需要进行实名认证后才能进入游戏", "确定", new DialogHelper.DialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retrying uses the instance unionId at click time, so it resumes
                                // the same account without a new TapTap login.
                                antiAddictionLogin(unionId);
                            }
                        });
                        return;
                    // 用户未成年玩家无法进行游戏
                    case 1030:
                        LogUtil.debug(TAG, "防沉迷未成年玩家无法进行游戏");
                        LoginResultReporter.report("fail");
                        DialogHelper.getInstance().showAlert(NorroViaManager.getActivity(), "你为未成年玩家，当前无法进行游戏", "确定", new DialogHelper.DialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                antiAddictionLogin(unionId);
                            }
                        });
                        return;
                    // 退出账号，随后继续执行时长限制的处理
                    case 1000:
                        LogUtil.debug(TAG, "退出账号");
                        loggedIn = false;
                        AntiAddictionUIKit.exit();
                        ULTool.showToast(NorroViaManager.getActivity(), "退出账号");
                    // 时长限制退出
                    case 1050:
                        LogUtil.debug(TAG, "时长限制");
                        DialogHelper.getInstance().showAlert(NorroViaManager.getActivity(), "游戏时长已达上限", "确定", new DialogHelper.DialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                performAction(ModuleAction.exitConfirm, null);
                            }
                        });
                        return;

                }
                // Reached only for codes no case handles, because each case returns. Exit confirms
                // leaving, and retry restarts anti-addiction for the same unionId.
                DialogHelper.getInstance().showConfirm(NorroViaManager.getActivity(), "防沉迷出现未知错误，是否重试", "退出", "重试", new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        performAction(ModuleAction.exitConfirm, null);
                    }
                }, new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        antiAddictionLogin(unionId);
                    }
                });
            }
        });
        // TapDB is initialised with the same client id, and applyLogin later sets its user to the
        // openId.
        TapDB.init(activity, clientId, "taptap", "", true);
    }

    /**
     * Resets the per-request state and then logs in. Example: a request {fromGame:true,
     * userData:"x"} with both ids cached skips the TapTap screen and calls applyLogin(true). On
     * anti-addiction success, a reply carrying userData "x" then goes out over JsonRpcCall. For
     * auto login, loginData is null and is read through the opt helpers with defaults false and
     * empty.
     */
    final void startLogin(JsonObject loginData) {
        fromGame = ULTool.optBoolean(loginData, "fromGame", false);
        String userData = ULTool.optString(loginData, "userData", "");
        loginResult = new JsonObject();
        loginResult.set("userData", userData);
        TapLoginHelper.TapLoginResultCallback callback = new LoginCallback(this, loginData);

        // If either cached id is missing, a TapTap login is opened. With both present, the cached
        // account is reused as is.
        if (TextUtils.isEmpty(unionId) || TextUtils.isEmpty(openId)) {
            TapLoginHelper.registerLoginCallback(callback);
            TapLoginHelper.startTapLogin(NorroViaManager.getActivity(),"public_profile");
        } else {
            applyLogin(true);
        }
    }

    /**
     * Each listener marks its message handled before acting. eventOnUserLogin starts a login using
     * the message data as the request. eventGetUserInfoMsg echoes the requester's userData over
     * /c/getUserInfoMsgResult: code 1 with name, gender and avatar once applyLogin has run, or
     * code 0 before that.
     */
    private void registerEventListeners() {
        EventBus.getInstance().addListener("eventOnUserLogin", -1, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage msg) {
                msg.markHandled();
                JsonObject loginData = (JsonObject) msg.data;
                startLogin(loginData);
            }
        });
        EventBus.getInstance().addListener("eventGetUserInfoMsg", -1, new EventMessage.EventListener() {
            @Override
            public void onEvent(EventMessage event) {
                event.markHandled();
                JsonObject requester = ULTool.asJsonObject((JsonValue) event.data, null);
                String userData = ULTool.optString(requester, "userData", "");
                JsonObject res = new JsonObject();
                res.set("userData", userData);
                if (userInfo != null) {
                    res.set("code", 1);
                    res.set("msg", "TapTap用户授权成功");
                    JsonObject info = new JsonObject();
                    info.set("nickName", userInfo.getNickName());
                    info.set("gender", String.valueOf(userInfo.getGender()));
                    info.set("avatarUrl", userInfo.getAvatar());
                    res.set("userInfo", info);
                } else {
                    res.set("code", 0);
                    res.set("msg", "TapTap用户授权失败");
                }
                NorroViaManager.JsonRpcCall("/c/getUserInfoMsgResult", res);

            }
        });
    }

    /**
     * Finishes login on both paths. With fromCache false it copies the current TapTap profile into
     * the fields and the cache; with true it keeps the cached values. It then publishes the
     * openId, refreshes the shared UserInfo, links TapDB to the openId and starts anti-addiction
     * with the unionId.
     */
    final void applyLogin(boolean fromCache) {
        if (!fromCache) {
            Profile profile = TapLoginHelper.getCurrentProfile();
            this.unionId = profile.getUnionid();
            this.openId = profile.getOpenid();
            this.nickName = profile.getName();
            this.avatar = profile.getAvatar();
            CacheManager.getInstance().putString(activity, TAG, "unionId", unionId);
            CacheManager.getInstance().putString(activity, TAG, "openId", this.openId);
            CacheManager.getInstance().putString(activity, TAG, "nickName", this.nickName);
            CacheManager.getInstance().putString(activity, TAG, "avatar", this.avatar);
        }
        NorroViaManager.setOpenId(openId);

        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        userInfo.setOpenId(openId);
        userInfo.setNickName(nickName);
        userInfo.setAvatar(avatar);
        userInfo.setGender(0);
        LogUtil.info(TAG, userInfo.toString());
        TapDB.setUser(openId);
        antiAddictionLogin(unionId);
    }


    /**
     * An empty unionId cannot start anti-addiction, so the result is reported as skip and no login
     * result is posted or sent.
     */
    private void antiAddictionLogin(String unionId) {
        if (TextUtils.isEmpty(unionId)) {
            LogUtil.warn(TAG, "antiAddictionLogin:unionId is empty");
            LoginResultReporter.report("skip");
            return;
        }
        AntiAddictionUIKit.startup(NorroViaManager.getActivity(), unionId);
    }

    /**
     * Checks for a newer store build in two ways. The WebView loads the app-detail URL, and
     * UpdateWebViewClient reads the page text when it finishes, which drives the version dialog.
     * Alongside that, the same URL is fetched with gzip headers and its body is parsed inside the
     * WebView, where the result is only logged.
     */
    private void checkUpdate(Activity activity) {
        String appid = ULTool.getConfigString("s_sdk_taptap_appid", "");
        if (TextUtils.isEmpty(appid)) {
            LogUtil.info(TAG, "updateGame:appid is empty");
            return;
        }
        String url = "https://www.taptap.cn/webapiv2/app/v2/detail-by-id/" + appid + "?X-UA=" + "V%3D1%26PN%3DWebApp%26LANG%3Dzh_CN%26VN_CODE%3D102%26VN%3D0.1.0%26LOC%3DCN%26PLT%3DAndroid%26DS%3DAndroid%26OS%3DAndroid%26OSV%3D6.0";
        LogUtil.info(TAG, "updateGame:url:" + url);

        WebView webView = new WebView(activity);
        // JavaScript must be enabled for the evaluateJavascript calls that read the page and parse
        // the fetched body.
        webView.getSettings().setJavaScriptEnabled(true);
        UpdateWebViewClient webViewClient = new UpdateWebViewClient(this, webView, activity, appid);
        WebChromeClient webChromeClient = new WebChromeClient();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);

        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Accept-Encoding", "gzip,deflate");
            HttpUtil.get(url, headerMap, new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    LogUtil.warn(TAG, "onFailure:" + e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    byte[] buffer = response.body().bytes();
                    // The body is handed to GzipUtils.decompress as gzip data, which matches the
                    // Accept-Encoding header sent above.
                    final String str = new String(GzipUtils.decompress(buffer));
                    // JsonValue.valueOf turns the text into a quoted JavaScript string literal so
                    // it can be the argument of JSON.parse. For example, {"a":1} becomes
                    // "{\"a\":1}".
                    final String literal = JsonValue.valueOf(str).toString();
                    LogUtil.info(TAG, "updateGame:onResponse:" + str);
                    // WebView calls must run on the main thread that owns the WebView, so the
                    // script is posted to the main looper rather than run inside the HTTP
                    // callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("JSON.parse(" + literal + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    LogUtil.info(TAG, "value:" + value);
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {

        // These lifecycle hooks tell the kit when play resumes or stops, but only after
        // anti-addiction login has succeeded.
        if (loggedIn)
            AntiAddictionUIKit.enterGame();
    }

    @Override
    public void onLeave() {

        if (loggedIn) {
            AntiAddictionUIKit.leaveGame();

        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequest(JsonValue data) {

    }

    @Override
    public JsonObject handleRequest(JsonObject msgJson) {
        return null;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onData(JsonValue data) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStart() {

    }


    @Override
    public void onStop() {
        // Uses the same guard as onLeave, so stopping before a successful anti-addiction login
        // does not call leaveGame.
        if (loggedIn) {
            AntiAddictionUIKit.leaveGame();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public String getExtra(String clientId) {
        return null;
    }

    @Override
    public String getConfig(String name) {
        return null;
    }

}
