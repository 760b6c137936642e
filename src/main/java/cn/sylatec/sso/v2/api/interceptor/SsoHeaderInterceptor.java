/*
 * Decides per request whether to attach the token, based only on the SsoAccount instance at that
 * moment; unlike SsoAuthInterceptor it sends no username.
 */
package cn.sylatec.sso.v2.api.interceptor;

import cn.sylatec.sso.v2.SsoAccount;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the logged-in user's SSO token to every request, under the header the API reads it from.
 * It has no Context of its own: it reads the SsoAccount that the code building the client has
 * already made with one.
 */
public class SsoHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Each request reads the account afresh, so changes in login state apply to the same
        // client.
        Request request = chain.request();
        SsoAccount account;
        try {
            account = SsoAccount.getInstance(null);
        } catch (NullPointerException e) {
            // No account made yet, so there is no login to send.
            return chain.proceed(request);
        }
        if (!account.isLoggedIn()) {
            return chain.proceed(request);
        }
        // header() replaces any token header the caller already set.
        return chain.proceed(request.newBuilder()
                .header("DXY-AUTH-TOKEN", account.getToken())
                .build());
    }
}
