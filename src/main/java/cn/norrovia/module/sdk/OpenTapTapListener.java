/*
 * Handles the confirm button of the update dialog. It takes the activity and app id held by the
 * web client and opens the game's TapTap page to update it.
 */
package cn.norrovia.module.sdk;

import android.view.View;

import com.tds.common.utils.TapGameUtil;

import cn.norrovia.utils.DialogHelper;

class OpenTapTapListener implements DialogHelper.DialogClickListener {
    final ScriptResultCallback callback;

    OpenTapTapListener(ScriptResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        TapGameUtil.updateGameAndFailToWebInTapTap( callback.client.activity,
                callback.client.appid);
    }
}
