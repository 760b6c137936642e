/*
 * Builds the Retrofit client for ResourceApi and the body of the patch request. createResourceApi
 * wraps buildRetrofit, which adds the SSO header and app info interceptors, a Gson converter for
 * the beans and an RxJava2 adapter needed for the Observable returned by downloadFile.
 */
package cn.sylatec.library.hybrid.network;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.library.hybrid.ResourceSettings;
import cn.sylatec.library.hybrid.model.ResRequestBean;
import cn.sylatec.library.hybrid.model.ResRequestClient;
import cn.sylatec.library.hybrid.model.ResRequestExt;
import cn.sylatec.library.hybrid.model.ResRequestResource;
import cn.sylatec.library.hybrid.model.ResRequestUser;
import cn.sylatec.library.info.AppInfo;
import cn.sylatec.sso.v2.api.interceptor.AppInfoInterceptor;
import cn.sylatec.sso.v2.api.interceptor.SsoHeaderInterceptor;
import cn.sylatec.sso.v2.util.SsoUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ResourceApiFactory {

    /**
     * A new Retrofit and OkHttp client are built on every call, so applyPatch creates one per
     * download. The system property hybrid.resource.url, when set, replaces the server's address.
     */
    public static ResourceApi createResourceApi(Context context) {
        return buildRetrofit(context, System.getProperty("hybrid.resource.url", "https://rds.example"))
                .create(ResourceApi.class);
    }

    /**
     * The reported resource version is the bundled app version, not the downloaded SDCard version,
     * and the user part is set only when an SSO user id is present; checkUpdate passes false and
     * null for the force fields.
     */
    public static ResRequestBean buildRequestBean(Context context, boolean force, String forceResourceVersion) {
        ResRequestBean bean = new ResRequestBean();
        bean.resource = new ResRequestResource(ResourceSettings.getAppVersion(context));
        bean.client = new ResRequestClient("android", AppInfo.getVersionName(context), AppInfo.getOsVersion());
        String ssoId = SsoUtils.getUserId(context);
        if (!TextUtils.isEmpty(ssoId)) {
            bean.user = new ResRequestUser(ssoId);
        }
        bean.ext = new ResRequestExt(force, forceResourceVersion, false);
        return bean;
    }

    private static Retrofit buildRetrofit(Context context, String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new SsoHeaderInterceptor());
        // The interceptor receives the application context rather than the caller's context, such
        // as an Activity.
        builder.addInterceptor(new AppInfoInterceptor(context.getApplicationContext()));

        return new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build();
    }
}
