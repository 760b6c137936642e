/*
 * A stand-in for the Alipay SDK's H5PayResultModel: the page to load after a payment.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private String returnUrl;

    public String getReturnUrl() {
        // Always null here, as nothing sets it.
        return returnUrl;
    }
}
