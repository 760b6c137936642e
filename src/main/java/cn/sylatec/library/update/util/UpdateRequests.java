/*
 * Builds the Retrofit client for UpdateApiService and the parameter map sent with an update check.
 * createApi picks the base URL and optional logging from SsoUtils.isTestEnvironment, then adds the
 * SSO auth and header interceptors to every client. buildParams gathers device, app and account
 * values from SsoUtils. It adds the channel from cn.sylatec.library.update.UpdatePrefs, and the
 * update type and previous version from the util UpdatePrefs.
 */
package cn.sylatec.library.update.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import cn.sylatec.library.update.api.UpdateApiService;
import cn.sylatec.sso.v2.api.interceptor.SsoAuthInterceptor;
import cn.sylatec.sso.v2.api.interceptor.SsoHeaderInterceptor;
import cn.sylatec.sso.v2.util.SsoUtils;

public class UpdateRequests {

    public static UpdateApiService createApi(Context context) {
        boolean isTestEnv = SsoUtils.isTestEnvironment(context);
        String baseUrl = isTestEnv ? "http://test-server.example/api/" : "https://server.example/api/";
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Full body logging is added only in the test environment; since OkHttp runs application
        // interceptors in the order added, the logger sees each request before the SSO
        // interceptors handle it.
        if (isTestEnv) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(new SsoAuthInterceptor(context));
        builder.addInterceptor(new SsoHeaderInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(UpdateApiService.class);
    }

    /**
     * 构建请求参数
     */
    public static Map<String, String> buildParams(Context context, boolean manual) {
        Map<String, String> params = new HashMap<>();
        // The "u" key is left out entirely for a logged-out user rather than being sent empty.
        if (SsoUtils.isLoggedIn(context)) {
            params.put("u", SsoUtils.getUsername(context));
        }
        params.put("mc", SsoUtils.getDeviceId(context));
        params.put("ac", SsoUtils.getAppCode(context));
        params.put("vs", SsoUtils.getOsVersion());
        //version Code
        params.put("vc", SsoUtils.getVersionCode(context));
        //hard Name
        params.put("hardName", SsoUtils.getDeviceModel());
        //device Name
        params.put("deviceName", SsoUtils.getDeviceName());
        params.put("bv", "2018");
        // 渠道
        params.put("channel", cn.sylatec.library.update.UpdatePrefs.getChannel(context));
        // 更新类型
        params.put("update_type", UpdatePrefs.getUpdateType(context, manual));
        // 之前的版本
        params.put("prev_version", UpdatePrefs.getOldVersionOrUnknown(context));
        // update_type is "manual" whenever manual is true, and prev_version falls back to
        // "unknown" when installApk never saved a version.
        return params;
    }
}
