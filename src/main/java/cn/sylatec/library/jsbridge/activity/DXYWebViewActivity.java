/*
 * Hosts an X5 WebView that loads the URL and optional title passed in the launching Intent, and
 * gives the page a JS bridge it can call back into. A page call to imgSelectUpload stores its
 * options in uploadParams and opens the gallery picker with request code 1. onActivityResult then
 * resizes the picked images if asked, uploads them through UploadTask and answers the page with
 * the callbackCode saved from that request. Every navigation first goes through the payment SDK's
 * URL interceptor, and the progress bar follows page loading. The WebView is created in onCreate
 * and destroyed in onDestroy, and ActivityHooks registration covers the same lifetime.
 */
package cn.sylatec.library.jsbridge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.sylatec.library.info.AppInfo;
import cn.sylatec.library.jsbridge.JsBridge;
import cn.sylatec.library.jsbridge.JsMethod;
import cn.sylatec.library.jsbridge.JsWebChromeClient;
import cn.sylatec.library.jsbridge.JsonCallback;
import cn.sylatec.library.jsbridge.R;
import cn.sylatec.library.jsbridge.TbsJsBridge;
import cn.sylatec.library.jsbridge.model.UploadImageBean;
import cn.sylatec.library.jsbridge.model.UploadImageResponse;
import cn.sylatec.library.jsbridge.upload.UploadTask;
import cn.sylatec.library.jsbridge.utils.ActivityContexts;
import cn.sylatec.library.jsbridge.utils.ActivityHooks;
import cn.sylatec.library.jsbridge.utils.DebugLog;
import cn.sylatec.library.jsbridge.utils.DownloadUrlBuilder;
import cn.sylatec.library.jsbridge.utils.ImageUtils;
import cn.sylatec.library.jsbridge.utils.NetworkUtils;
import cn.sylatec.library.jsbridge.utils.ProductAppChecker;
import cn.sylatec.library.picture.activity.DXYGalleryActivity;
import cn.sylatec.sso.v2.activity.ToolbarBaseActivity;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.waike.util.ProgressDialogUtils;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DXYWebViewActivity extends ToolbarBaseActivity {

    private WebView webView;
    private FrameLayout webContainer;
    private ProgressBar progressBar;
    private String url;

    /**
     * Shared between imgSelectUpload, which writes it, and the upload callbacks in
     * onActivityResult, which read it. It holds only the latest request, so a second request made
     * before the first result arrives replaces the callbackCode that will be answered.
     */
    private UploadImageBean uploadParams = new UploadImageBean();

    /**
     * Shown when an upload starts and dismissed by whichever upload callback runs.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the code passed to DXYGalleryActivity.startForResult in
        // imgSelectUpload. A cancelled pick, or an empty "all_path" array, returns here and never
        // calls the page back.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getStringArrayExtra("all_path") == null || data.getStringArrayExtra("all_path").length <= 0) {
                return;
            }
            progressDialog = ProgressDialogUtils.showProgressDialog(this);
            String[] originImagePaths = data.getStringArrayExtra("all_path");
            String[] imagePaths;
            // Images are resized only when width and height are both nonzero, and the copies are
            // written to the temp image directory. The quality fraction is turned into a
            // percentage, so 0.8 becomes 80.
            if (uploadParams.width != 0 && uploadParams.height != 0) {
                imagePaths = ImageUtils.resizeAndSaveImages(originImagePaths, ActivityContexts.getTempImageDir(this),
                        uploadParams.width, uploadParams.height, (int) (uploadParams.quality * 100));
            } else {
                imagePaths = originImagePaths;
            }

            UploadTask task = new UploadTask(Arrays.asList(imagePaths), new UploadTask.UploadCallback() {
                @Override
                public void onUploadError(String error) {
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    ImageUtils.deleteFirstChild(ActivityContexts.getTempImageDir(DXYWebViewActivity.this));
                    try {
                        JSONObject jsonCallbackParams = new JSONObject();
                        // A failed upload reaches the page as code 402, using the callbackCode
                        // stored with the request.
                        jsonCallbackParams.put("code", 402);
                        JsonCallback.callbackWithJsonObject(webView, jsonCallbackParams, uploadParams.callbackCode);
                    } catch (JSONException e) {
                        // never happen bro.
                    }
                }

                @Override
                public void onUploadSuccess(List<UploadImageResponse> responses) {
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    ImageUtils.deleteFirstChild(ActivityContexts.getTempImageDir(DXYWebViewActivity.this));
                    // A success reaches the page as code 200 with an "images" array.
                    JSONObject jsonCallbackParams = buildUploadResult(DXYWebViewActivity.this, responses);
                    JsonCallback.callbackWithJsonObject(webView, jsonCallbackParams, uploadParams.callbackCode);
                }
            }, DXYWebViewActivity.this);

            // The uploads run off the UI thread. Both callbacks come from onPostExecute on the UI
            // thread, which is why they can dismiss the dialog and touch webView directly.
            task.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first. It closes the activity only when there
        // is no page to go back to.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dxy_webview);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // A missing title leaves the default activity title in place.
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // 设置标题
            setTitle(title);
        }

        ActivityHooks.register(DXYWebViewActivity.this);

        webContainer = (FrameLayout) findViewById(R.id.web_container);
        // The WebView is created in code and added to the container, so onDestroy can detach it
        // before destroying it.
        webView = new WebView(this);
        webContainer.addView(webView);
        webView.setScrollbarFadingEnabled(false);
        // Scrollbar fading is turned off on the view and, when available, on the X5 extension as
        // well.
        IX5WebViewExtension ext = webView.getX5WebViewExtension();
        if (ext != null) {
            ext.setScrollBarFadingEnabled(false);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is switched on only for debuggable builds on KitKat
            // or later.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        final WebSettings settings = webView.getSettings();
        // Below KitKat images are loaded only after the page has finished
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);

        // The app's suffix is appended to the default user agent. No space is added here, so any
        // separator has to come from AppInfo.getUserAgent.
        String ua = settings.getUserAgentString() + AppInfo.getUserAgent(this);
        settings.setUserAgentString(ua);
        DebugLog.log(settings.getUserAgentString());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On pre-KitKat devices this turns image loading back on after the first page
                // finishes. It then stays on for every later page.
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (SsoUtils.isTestEnvironment(DXYWebViewActivity.this)) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // If the payment SDK intercepts the URL, it handles it and later reports a return
                // URL through onPayResult.
                final PayTask task = new PayTask(DXYWebViewActivity.this);
                // 和 SDK 协商，返回 false 或者 true.
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {

                    @Override
                    public void onPayResult(H5PayResultModel result) {
                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            // The return URL is loaded on the UI thread because the WebView may
                            // only be touched there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 支付完毕以后就可以loadUrl并且会刷新页面
                                    // 这个时候可以自己的当前页面的url
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });

                if (!isIntercepted) {
                    view.loadUrl(url);
                }

                return true;
            }
        });
        // The chrome client moves the progress bar from 0 to 100, and JsBridgeHandler supplies the
        // methods the page can call.
        JsBridge.setupTbsWebView(webView, new JsWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        }, new JsBridgeHandler(webView));

        // The URL is loaded only after the client and the bridge are in place, so the first page
        // can already use the bridge.
        JsBridge.loadTbsUrl(this, webView, url);

    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from the container before destroy is called on it. The
        // unregister call below pairs with the register call in onCreate.
        webContainer.removeAllViews();
        // 顺便把webview destory了。
        webView.destroy();
        ActivityHooks.unregister(DXYWebViewActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the activity, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class JsBridgeHandler extends TbsJsBridge {

        public JsBridgeHandler(WebView view) {
            super(view);
        }

        /**
         * Ignores its parameters and sends no callback. It finishes the activity through the
         * bridge's context, which it treats as an Activity.
         */
        @JsMethod
        public void closeView(HashMap<String, String> params, int callbackCode) {
            ((Activity) context).finish();
        }

        /**
         * A missing or unknown appName gives code 301 and leaves installed false. Otherwise it
         * gives code 200 and the real install check. For example, an empty appName replies
         * {"installed":false,"code":301}.
         */
        @JsMethod
        public void getInstallState(HashMap<String, String> params, int callbackCode) {
            String productName = params.get("appName");
            int code = 200;
            boolean result = false;
            if (TextUtils.isEmpty(productName) || !ProductAppChecker.isKnownProduct(productName)) {
                code = 301;
            } else {
                result = ProductAppChecker.isProductInstalled(context, productName);
            }

            // 返回模型
            HashMap<String, Object> json = new HashMap<>();
            json.put("installed", result);
            json.put("code", code);
            String jsonString = new Gson().toJson(json);

            JsonCallback.callbackWithJson(webView, jsonString, callbackCode);
        }

        /**
         * Always replies with code 200, together with the type reported by NetworkUtils.
         */
        @JsMethod
        public void getNetworkEnv(HashMap<String, String> params, int callbackCode) {

            // 返回当前网络环境

            HashMap<String, Object> json = new HashMap<>();
            json.put("code", 200);
            json.put("network", NetworkUtils.getNetworkType(context));
            String jsonString = new Gson().toJson(json);

            JsonCallback.callbackWithJson(webView, jsonString, callbackCode);
        }

        /**
         * Every key must be present and numeric, otherwise valueOf throws before anything is
         * stored. When the user is not logged in, no picker opens and the page gets no callback.
         */
        @JsMethod
        public void imgSelectUpload(HashMap<String, String> params, int callbackCode) {
            uploadParams.maxNum = Integer.valueOf(params.get("maxNumber"));
            uploadParams.type = Integer.valueOf(params.get("type"));
            uploadParams.maxNum = Integer.valueOf(params.get("maxNumber"));
            uploadParams.quality = Double.valueOf(params.get("quality"));
            uploadParams.width = Integer.valueOf(params.get("width"));
            uploadParams.height = Integer.valueOf(params.get("height"));
            uploadParams.callbackCode = callbackCode;
            // had login
            if (SsoUtils.isLoggedIn(context)) {
                DXYGalleryActivity.startForResult(DXYWebViewActivity.this, 1, uploadParams.maxNum);
            }
        }

    }

    /**
     * Builds {"code":200,"images":[{"url":…,"id":…}]}, with one entry per response in upload
     * order. Each url is derived from the response id by DownloadUrlBuilder.
     */
    private JSONObject buildUploadResult(Context context, List<UploadImageResponse> responses) {
        JSONObject jsonCallbackParams = new JSONObject();
        try {
            jsonCallbackParams.put("code", 200);

            JSONArray jsonArray = new JSONArray();

            for (UploadImageResponse response : responses) {
                String url = DownloadUrlBuilder.buildDownloadUrl(context, response.id);

                JSONObject jsonObj = new JSONObject();

                jsonObj.put("url", url);
                jsonObj.put("id", response.id);
                jsonArray.put(jsonObj);
            }

            jsonCallbackParams.put("images", jsonArray);
        } catch (Exception e) {

        }
        return jsonCallbackParams;

    }

}
