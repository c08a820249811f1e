/*
 * Handles the Retry button of the cancelled-login dialog. It restarts login with the same request
 * data the cancelled attempt carried.
 */
package cn.norrovia.module.sdk;

import android.view.View;

import cn.norrovia.utils.DialogHelper;

class CancelRetryListener implements DialogHelper.DialogClickListener {
    final LoginCallback loginCallback;

    CancelRetryListener(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(View v) {
        loginCallback.taptap.startLogin(loginCallback.loginData);
    }
}
