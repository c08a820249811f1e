/*
 * Handles the Exit button of the dialog shown when a TapTap login is cancelled. It reports the
 * login as failed, then asks the module to confirm exit.
 */
package cn.norrovia.module.sdk;

import android.view.View;

import cn.norrovia.base.LoginResultReporter;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.utils.DialogHelper;

class CancelExitListener implements DialogHelper.DialogClickListener {
    final LoginCallback loginCallback;

    CancelExitListener(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(View v) {
        LoginResultReporter.report("fail");
        loginCallback.taptap.performAction(ULModuleBaseSdk.ModuleAction.exitConfirm, null);
    }
}
