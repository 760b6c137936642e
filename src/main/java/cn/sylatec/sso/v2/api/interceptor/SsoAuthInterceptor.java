/*
 * Adds the current user's credentials to each request, checking the account when the request is
 * sent.
 */
package cn.sylatec.sso.v2.api.interceptor;

import android.content.Context;

import cn.sylatec.sso.v2.SsoAccount;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the logged-in user's token and name; a logged-out request goes unchanged.
 */
public class SsoAuthInterceptor implements Interceptor {
    private final Context context;

    public SsoAuthInterceptor(Context context) {
        // Keeps only the application context of what it is given.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The account is read per request, so a login or logout takes effect without building a
        // new client.
        SsoAccount account = SsoAccount.getInstance(context);
        Request request = chain.request();
        if (account.isLoggedIn()) {
            request = request.newBuilder()
                    .header("token", account.getToken())
                    .header("username", account.getUsername())
                    .build();
        }
        return chain.proceed(request);
    }
}
