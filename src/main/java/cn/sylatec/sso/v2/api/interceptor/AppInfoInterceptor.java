/*
 * Stamps app and device identity headers on every outgoing request; RetrofitFactory.build installs
 * it on each service.
 */
package cn.sylatec.sso.v2.api.interceptor;

import android.content.Context;

import cn.sylatec.library.info.AppInfo;
import cn.sylatec.sso.v2.util.SsoUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server which app and device call: the app's user-agent fields, device id and app code.
 */
public class AppInfoInterceptor implements Interceptor {
    private final Context context;

    public AppInfoInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any header of the same name, and "okhttp" is joined straight onto the
        // user-agent text with no separator; all values are read again on every request.
        Request request = chain.request().newBuilder()
                .header("User-Agent", "okhttp" + AppInfo.getUserAgent(context))
                .header("deviceId", SsoUtils.getDeviceId(context))
                .header("ac", SsoUtils.getAppCode(context))
                .build();
        return chain.proceed(request);
    }
}
