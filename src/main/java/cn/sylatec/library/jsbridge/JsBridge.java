/*
 * Static setup for the bridge layer. init stores the debug flag that both bridge classes read when
 * a handler fails, applies the bundled resource version, and starts the TBS core asynchronously.
 * The load methods turn relative page paths into full addresses through ResourceUpdater, and the
 * setup methods enable JavaScript and register a bridge object under a name taken from the chrome
 * client.
 */
package cn.sylatec.library.jsbridge;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;

import cn.sylatec.library.hybrid.ResourceUpdater;
import cn.sylatec.library.jsbridge.utils.DebugLog;

public class JsBridge {

    /**
     * False until init sets it; read by DefaultJsBridge and TbsJsBridge to decide whether to print
     * handler stack traces.
     */
    public static boolean debug;

    public static void init(Application application, boolean debug, int resourceVersion) {
        JsBridge.debug = debug;
        //初始化 hybird
        ResourceUpdater.getInstance().applyResourceVersion(application, resourceVersion);

        //初始化腾讯
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                DebugLog.log(" onCoreInitFinished is ");
            }

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                DebugLog.log(" onViewInitFinished is " + x5Loaded);
            }
        });
    }

    public static void initHybrid(Context context) {
        ResourceUpdater.getInstance().checkUpdate(context);
    }

    public static void loadTbsUrl(Context context, com.tencent.smtt.sdk.WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Anything without an http, https or file scheme counts as a local resource path, so
        // "index.html" is handed to ResourceUpdater to become a full address before loading.
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            url = ResourceUpdater.getInstance().getResourceUrl(context, url);
        }

        DebugLog.log("load url:" + url);
        webView.loadUrl(url);
    }

    public static void loadUrl(Context context, WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Same rule as loadTbsUrl, applied to the platform WebView.
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
            url = ResourceUpdater.getInstance().getResourceUrl(context, url);
        }

        DebugLog.log("load url:" + url);
        webView.loadUrl(url);
    }

    public static void setupWebView(WebView webView, DefaultWebChromeClient chromeClient, DefaultJsBridge bridge) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        // The page sees the bridge as a global named Android_ plus the client's name, so a name of
        // Foo gives Android_Foo; on the platform WebView it appears only after the next page load.
        webView.addJavascriptInterface(bridge, "Android_" + chromeClient.getJsName());
    }

    public static void setupTbsWebView(com.tencent.smtt.sdk.WebView webView, JsWebChromeClient chromeClient, TbsJsBridge bridge) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(bridge, "Android_" + chromeClient.getJsName());
    }
}
