/*
 * A stand-in for the Alipay SDK's PayTask, a billing service: it takes no URL, so every page loads
 * as a plain page and nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** @return false: the URL is not taken for payment and the caller loads it itself. */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        // Always false here; the Alipay SDK takes payment URLs and returns true.
        return false;
    }
}
