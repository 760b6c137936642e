/*
 * A stand-in for the Alipay SDK's H5PayCallback: the outcome of a payment taken from a page.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
