package cn.sylatec.library.jsbridge;

import android.webkit.WebChromeClient;

/**
 * 系统 WebView 的 WebChromeClient，js bridge 以 "Android_" + getJsName() 注入页面
 */
public class DefaultWebChromeClient extends WebChromeClient {

    public String getJsName() {
        return "DXYJSBridge";
    }
}
