/*
 * Handles the text that UpdateWebViewClient reads from the app-detail page. It turns the
 * JavaScript string result back into raw JSON, copies it to the clipboard and reads the newest APK
 * version from data.download.apk. It then compares that version with the installed one and, when
 * the store's version code is higher, offers to open TapTap.
 */
package cn.norrovia.module.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import cn.norrovia.base.LogUtil;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

class ScriptResultCallback implements ValueCallback<String> {
    final UpdateWebViewClient client;

    ScriptResultCallback(UpdateWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onReceiveValue(String value) {
        LogUtil.info("ULTaptap", "onReceiveValue:" + value);
        // A null or empty result means the script returned nothing, so no version check is done.
        if (TextUtils.isEmpty(value))
            return;
        // 去掉外层引号，并还原被转义的双引号
        if (value.startsWith("\"") && value.endsWith("\"")) {
            // evaluateJavascript returns its result JSON-encoded, so a body {"a":"b"} arrives as
            // "{\"a\":\"b\"}". Stripping the outer quotes and replacing each escaped quote that
            // sits next to a brace, bracket, colon or comma gives back {"a":"b"}.
            value = value.substring(1, value.length() - 1).replace("{\\\"", "{\"")
                    .replace("\\\",", "\",")
                    .replace("\\\":", "\":")
                    .replace(":\\\"", ":\"")
                    .replace(",\\\"", ",\"")
                    .replace("\\\"}", "\"}")
                    .replace("[\\\"", "[\"")
                    .replace("\\\"]", "\"]");
        }
        ClipboardManager clipboard = (ClipboardManager) client.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("123", value);
        clipboard.setPrimaryClip(clip);

        // The defaults of 0 make the comparison below false whenever parsing throws or any level
        // of data.download.apk is missing. In those cases no dialog appears.
        int lastVersionCode = 0;
        String lastVersionName = "0";
        try {
            JsonObject response = JsonObject.readFrom(value);
            JsonObject data = ULTool.optJsonObject(response, "data", null);
            if (data != null) {
                JsonObject download = ULTool.optJsonObject(data, "download", null);
                if (download != null) {
                    JsonObject apk = ULTool.optJsonObject(download, "apk", null);
                    LogUtil.info("ULTaptap", "apk:" + apk);
                    if (apk != null) {
                        lastVersionCode = ULTool.getJsonInt(apk, "version_code", 0);
                        lastVersionName = ULTool.optString(apk, "version_name", "0");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.warn("ULTaptap", "应用版本信息解析失败，请请检查是否json数据改变导致格式未正确处理");
        }
        LogUtil.info("ULTaptap", "lastVersionCode:" + lastVersionCode);
        LogUtil.info("ULTaptap", "lastVersionName:" + lastVersionName);
        int curVersionCode = ULTool.getVersionCode(client.activity);
        String curVersionName = ULTool.getVersionName(client.activity);


        // Only a strictly higher store version code shows the prompt, and the version names are
        // only displayed. Cancel has no listener, so it just closes the dialog.
        if (lastVersionCode > curVersionCode) {
            String notify = String.format("当前应用有新版本，点击【确定】定打开TapTap进行更新:\n\n最新版本：%s\n当前版本：%s",
                    lastVersionName, curVersionName);
            DialogHelper.getInstance().showConfirm(client.activity, notify, "取消", "确定",
                    null, new OpenTapTapListener(this)
            );
        }

    }
}
