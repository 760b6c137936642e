/*
 * A singleton that holds an application context for building the WeChat-side service.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;

/**
 * The WeChat side of the login server (code exchange, WeChat user info). Set up by
 * SSOActivityUtils.initWechat, which every WeChat flow runs first.
 */
public class SSOServiceFactory {
    private static final SSOServiceFactory instance = new SSOServiceFactory();
    private Context context;

    public static SSOServiceFactory getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Keeps only the application context of whatever it is given.
        instance.context = context.getApplicationContext();
    }

    public AuthService getWechatService() {
        // Relies on init having stored the context; each call builds a new service.
        return RetrofitFactory.createAuthService(context);
    }
}
