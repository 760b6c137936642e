/*
 * A stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk), which no registry serves: WbSdk keeps
 * the app's AuthInfo for the share handler.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        // context is ignored here; only info is kept.
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
