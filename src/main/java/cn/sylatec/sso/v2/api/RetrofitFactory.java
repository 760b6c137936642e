/*
 * Builds a new Retrofit AuthService on every call, each with its own OkHttpClient. Every service
 * goes through build, which adds AppInfoInterceptor, picks the base URL for the environment and
 * installs the Gson and RxJava2 adapters. createSignedAuthService first adds an interceptor that
 * stamps a sign computed in advance.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;

import cn.sylatec.sso.v2.api.interceptor.AppInfoInterceptor;
import cn.sylatec.sso.v2.util.SsoUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the login server's service. The test environment uses the http host.
 */
public class RetrofitFactory {

    /**
     * Both URLs end in "/", which Retrofit needs to resolve the interface's relative paths.
     */
    static String baseUrl(Context context) {
        return SsoUtils.isTestEnvironment(context)
                ? "http://auth.test.sylatec.example/"
                : "https://auth.sylatec.example/";
    }

    public static AuthService createAuthService(Context context) {
        return build(context, new OkHttpClient.Builder());
    }

    /**
     * The same service whose requests carry a "sign" header: the MD5 of the given parameters,
     * sorted by name as name=value joined by "&", followed by the app key.
     */
    public static AuthService createSignedAuthService(Context context, Map<String, String> paramsToSign) {
        StringBuilder text = new StringBuilder();
        // The TreeMap sorts names in String order and null values are skipped; for example {b=2,
        // a=1, c=null} gives "a=1&b=2", and the app key is then appended with no separator before
        // hashing.
        for (Map.Entry<String, String> entry : new TreeMap<>(paramsToSign).entrySet()) {
            if (entry.getValue() != null) {
                text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(entry.getValue());
            }
        }
        // Computed once here, so a service built for one parameter set signs every request it
        // sends with that set's value.
        final String sign = md5(text.append(SsoUtils.getAppKey(context)).toString());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces any sign header already on the request.
                Request request = chain.request().newBuilder().header("sign", sign).build();
                return chain.proceed(request);
            }
        });
        return build(context, builder);
    }

    public static AuthService createDocprAuthService(Context context) {
        return createAuthService(context);
    }

    private static AuthService build(Context context, OkHttpClient.Builder builder) {
        // Interceptors run in the order they are added, so the sign interceptor runs before this
        // one.
        builder.addInterceptor(new AppInfoInterceptor(context.getApplicationContext()));
        return new Retrofit.Builder()
                .baseUrl(baseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(AuthService.class);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, and %032x pads the hex back out to 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
