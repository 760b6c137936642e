/*
 * Delivers callback results to the TBS WebView in the same way JsCallback does for the platform
 * view, accepting either raw JSON text or a JSONObject.
 */
package cn.sylatec.library.jsbridge;

import cn.sylatec.library.jsbridge.utils.DebugLog;

import org.json.JSONObject;

public class JsonCallback {
    public static void callbackWithJson(final com.tencent.smtt.sdk.WebView webView, final String json, final int callbackCode) {
        // Negative codes mean no reply is wanted, so nothing is posted.
        if (callbackCode >= 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Built inside the posted task so it runs on the view's thread, with the JSON
                    // inserted as a literal argument.
                    String javascriptUrl = "javascript:DXYJSBridge.callback(" + json + "," + callbackCode + ")";

                    DebugLog.log("webview callbackCode: " + callbackCode + " json: " + json);
                    webView.loadUrl(javascriptUrl);
                }
            });
        }else{
            DebugLog.log("this method no callback");
        }
    }

    public static void callbackWithJsonObject(final com.tencent.smtt.sdk.WebView webView, JSONObject jsonObject,  int callbackCode) {
        // toString produces compact JSON text, which is passed on unchanged.
        callbackWithJson(webView, jsonObject.toString(), callbackCode);
    }
}
