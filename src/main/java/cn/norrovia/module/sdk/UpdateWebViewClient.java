/*
 * WebView client for the update check. When the app-detail page finishes loading, it reads the
 * text of the page's first pre element. It then passes that text to ScriptResultCallback, together
 * with this client's activity and app id for the follow-up dialog.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norrovia.base.LogUtil;

class UpdateWebViewClient extends WebViewClient {
    final ULTaptap taptap;
    final WebView webView;
    final Activity activity;
    final String appid;

    UpdateWebViewClient(ULTaptap taptap, WebView webView, Activity activity, String appid) {
        this.taptap = taptap;
        this.webView = webView;
        this.activity = activity;
        this.appid = appid;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        LogUtil.info("ULTaptap", "onPageFinished:url:" + url);
        this.webView.evaluateJavascript("document.getElementsByTagName('pre')[0].textContent;", new ScriptResultCallback(this));
        super.onPageFinished(webView, url);
    }
}
