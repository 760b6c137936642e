/*
 * Sends a result back to the page by loading a javascript: URL that calls the page bridge's
 * callback function with a JSON payload and the callback code from the original request.
 */
package cn.sylatec.library.jsbridge;

import android.webkit.WebView;

import cn.sylatec.library.jsbridge.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class JsCallback {
    /**
     * 成功回调JS方法
     */
    public static void callbackWithData(final WebView webView, Object data, final int callbackCode) {
        java.util.Map<String, Object> body = new HashMap<String, Object>();
        // Wraps the value under a single data key, so a value of 5 reaches the page as {"data":5}.
        body.put("data", data);
        final String json = new com.google.gson.Gson().toJson(body);
        callbackWithJson(webView, json, callbackCode);
    }


    public static void callbackWithJson(final WebView webView, final String json, final int callbackCode) {
        // A negative code means the page asked for no reply, so nothing is sent.
        if (callbackCode >= 0) {
            // Handlers run on the bridge's background thread, and post moves loadUrl onto the
            // view's UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The JSON is spliced in as a JavaScript literal, so it must be valid JSON
                    // text, not a quoted string.
                    String javascriptUrl = "javascript:DXYJSBridge.callback(" + json + "," + callbackCode + ")";
                    DebugLog.log("webview callbackCode: " + callbackCode + " json: " + json);
                    webView.loadUrl(javascriptUrl);
                }
            });
        } else {
            DebugLog.log("this method no callback");
        }
    }
}
