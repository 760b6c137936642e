package cn.sylatec.library.jsbridge;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * TBS WebView 的 WebChromeClient，js bridge 以 "Android_" + getJsName() 注入页面
 */
public class JsWebChromeClient extends WebChromeClient {

    public String getJsName() {
        return "DXYJSBridge";
    }
}
