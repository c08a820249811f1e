/*
 * Handles the Continue button of the login-error dialog. It starts a fresh login with the request
 * data of the failed attempt.
 */
package cn.norrovia.module.sdk;

import android.view.View;

import cn.norrovia.utils.DialogHelper;

class ErrorRetryListener implements DialogHelper.DialogClickListener {
    final LoginCallback loginCallback;

    ErrorRetryListener(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(View v) {
        loginCallback.taptap.startLogin(loginCallback.loginData);
    }
}
