/*
 * Receives the outcome of a TapTap login started by ULTaptap.startLogin. On cancel or error it
 * shows an exit-or-retry dialog whose buttons reuse this callback's module and request data. On
 * success it hands control back to the module, which reads the profile and runs the anti-addiction
 * check.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.LogUtil;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.DialogHelper;

import com.eclipsesource.json.JsonObject;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

class LoginCallback implements TapLoginHelper.TapLoginResultCallback {
    final ULTaptap taptap;
    /**
     * This is the request passed to startLogin, and it is null for auto login. It is kept so the
     * retry buttons repeat exactly the same request.
     */
    final JsonObject loginData;

    LoginCallback(ULTaptap taptap, JsonObject loginData) {
        this.taptap = taptap;
        this.loginData = loginData;
    }

    @Override
    public void onLoginCancel() {
        LogUtil.info("ULTaptap", "onLoginCancel");
        DialogHelper.getInstance().showConfirm(NorroViaManager.getActivity(), "为确保防沉迷功能正常运行，登录不可取消", "退出", "重新登录", new CancelExitListener(this), new CancelRetryListener(this));
    }

    @Override
    public void onLoginError(AccountGlobalError error) {
        LogUtil.info("ULTaptap", "onLoginError:" + error.toJsonString());
        DialogHelper.getInstance().showConfirm(NorroViaManager.getActivity(), "登录失败", "退出", "继续", new ErrorExitListener(this), new ErrorRetryListener(this));
    }

    @Override
    public void onLoginSuccess(AccessToken token) {
        LogUtil.info("ULTaptap", "onLoginSuccess");
        taptap.applyLogin(false);
    }
}
