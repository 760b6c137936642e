/*
 * Builds ApiService instances: picks one of two base URLs from the SSO account state, then wires
 * Retrofit to an OkHttp client and a Gson converter. Every request passes through
 * SsoHeaderInterceptor, and Gson gets deserializers for the two CMS wrapper types.
 */
package cn.sylatec.waike.api;

import android.content.Context;

import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.api.interceptor.SsoHeaderInterceptor;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.CMSBeanMessageDeserializer;
import cn.sylatec.waike.model.CMSPagingListMessage;
import cn.sylatec.waike.model.CMSPagingListMessageDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建API
 */
public class ServiceFactory {
    /**
     * 创建数据请求接口
     */
    public static ApiService createApiService(Context context) {
        // When the account's checked-once flag is set, the plain-HTTP host is used; otherwise the
        // HTTPS host is used. The value is read on each call, so a later flag change only affects
        // services created after it.
        String url = SsoAccount.getInstance(context).isCheckedOnce()
                ? "http://www.service-one.example/webservices/"
                : "https://www.service-two.example/webservices/";
        // A new Retrofit and OkHttp client is built on every call, with nothing cached, so callers
        // that hold on to one service avoid rebuilding the client.
        return buildRetrofit(url).create(ApiService.class);
    }

    private static Retrofit buildRetrofit(String baseUrl) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        // Registered as an application interceptor, so it runs once per call, before any redirect
        // handling.
        okBuilder.addInterceptor(new SsoHeaderInterceptor());

        // Registering the raw classes makes Gson use these deserializers for every
        // parameterization, such as CMSBeanMessage<NewsMessage> and
        // CMSBeanMessage<List<ArticleBean>>.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(CMSBeanMessage.class, new CMSBeanMessageDeserializer())
                .registerTypeAdapter(CMSPagingListMessage.class, new CMSPagingListMessageDeserializer())
                .create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okBuilder.build())
                .build();
    }
}
