/*
 * A stand-in for the Sina Weibo SDK 4.x AuthInfo: the app key, redirect URL and scope the app
 * registered with Weibo; the share hand-off names the app key.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        // Only appKey is kept; the Weibo SDK also keeps redirectUrl and scope.
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
