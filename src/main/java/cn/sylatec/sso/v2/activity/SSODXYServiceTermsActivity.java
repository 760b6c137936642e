/*
 * Shows the service terms in a WebView, in one of two modes chosen by the show_bottom extra. When
 * false, as start sets it, the page is plain with the title in the action bar. When true, the page
 * has its own title bar and agree and disagree buttons. Agree records consent through
 * AgreementManager and returns RESULT_OK; disagree only finishes. getTermsUrl picks one of four
 * URL resources by app type and network state, adding a date code to the online ones. Two progress
 * bars follow the page load, and onDestroy detaches and destroys the WebView.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.agreement.AgreementManager;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.SsoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SSODXYServiceTermsActivity extends ToolbarBaseActivity {

    private ProgressBar progressBar;
    private ProgressBar secondProgressBar;
    private FrameLayout webContainer;
    /**
     * Created in code with the application context rather than inflated, so it holds no reference
     * to this activity. It is added to webContainer in onCreate and torn down in onDestroy.
     */
    private WebView webView;

    /**
     * Opens the terms read-only: show_bottom is false, so the agree and disagree bar stays hidden.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SSODXYServiceTermsActivity.class);
        intent.putExtra("show_bottom", false);
        context.startActivity(intent);
    }

    /**
     * Returns false when there is no connectivity service or no active network. Otherwise it
     * reports whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            return mNetworkInfo != null && mNetworkInfo.isConnected();
        }
        return false;
    }

    private String getTermsUrl() {
        if (SsoUtils.isDoctorApp(this)) {
            // Online, the URL resource takes the date code as its format argument. Offline, a
            // separate local resource is used with no argument. The doctor and non-doctor branches
            // differ only in which resources they pick.
            if (isNetworkConnected(this)) {
                return this.getString(
                        R.string.sso_dxy_service_terms_url_doctor, getDateCode());
            } else {
                return this.getString(R.string.sso_dxy_service_terms_url_doctor_local);
            }
        } else {
            if (isNetworkConnected(this)) {
                return this.getString(
                        R.string.sso_dxy_service_terms_url, getDateCode());
            } else {
                return this.getString(R.string.sso_dxy_service_terms_url_local);
            }
        }
    }

    /**
     * Formats today as yyyyMMdd and parses it as an int: year Y, month 3, day 5 gives Y*10000 +
     * 305. If formatting or parsing throws, the code falls back to 1.
     */
    private int getDateCode() {
        try {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            return Integer.parseInt(sdf.format(date));
        } catch (Exception ignored) {
        }
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_dxy_service_terms);
        progressBar = findViewById(R.id.progressBar);
        secondProgressBar = findViewById(R.id.progressBar2);
        View topLayout = findViewById(R.id.topLayout);
        TextView mTopTitle = findViewById(R.id.topTitle);
        View viewDivide = findViewById(R.id.extra_view);
        webContainer = findViewById(R.id.web_container);
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView);
        View bottomLayout = findViewById(R.id.bottomLayout);
        Button mAgree = findViewById(R.id.btn_agree);
        Button mDisagree = findViewById(R.id.btn_disagree);
        boolean isShowBottom = getIntent().getBooleanExtra("show_bottom", false);
        ActionBar actionbar = getSupportActionBar();
        String appName = getString(R.string.app_name);
        String title = getString(R.string.sso_title_service_terms_title , appName);
        // In bottom-bar mode, the action bar is hidden and the layout's own title, divider and
        // buttons are shown. Otherwise the title goes to the action bar and those three views are
        // gone.
        if (isShowBottom) {
            mTopTitle.setText(title);
            if (actionbar != null) {
                actionbar.hide();
            }
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            viewDivide.setVisibility(View.VISIBLE);
        } else {
            setTitle(title);
            if (actionbar != null) {
                actionbar.show();
                actionbar.setDisplayShowTitleEnabled(true);
            }
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            viewDivide.setVisibility(View.GONE);
        }
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(SSODXYServiceTermsActivity.this, "app_e_click_agreement_agree",
                        Analytics.CATEGORY_SSO);
                AgreementManager.agree(SSODXYServiceTermsActivity.this);
                // RESULT_OK is set only here, after AgreementManager.agree. Disagree or the back
                // key leaves the default canceled result for a caller waiting on it.
                setResult(RESULT_OK);
                finish();
            }
        });
        mDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(SSODXYServiceTermsActivity.this, "app_e_click_agreement_disagree",
                        Analytics.CATEGORY_SSO);
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Both bars receive the same 0 to 100 progress value.
                progressBar.setProgress(newProgress);
                secondProgressBar.setProgress(newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bars are hidden on each page finish and shown again on each page start, so
                // following a link inside the terms brings them back.
                progressBar.setVisibility(View.GONE);
                secondProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                secondProgressBar.setVisibility(View.VISIBLE);
            }

        });
        webView.loadUrl(getTermsUrl());
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its container before destroy, so it is detached from the
        // window when destroyed.
        if (webContainer != null) {
            webContainer.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
