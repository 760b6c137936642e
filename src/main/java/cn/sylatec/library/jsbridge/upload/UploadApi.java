/*
 * Builds Retrofit calls that upload one image file each. Each call gets a new OkHttp client with
 * logging, SSO header and SSO auth interceptors. The base host is chosen by whether the SSO test
 * environment is active. The file goes as the multipart part "uploadFile", next to text fields for
 * app, device and user. The calls are returned unexecuted, and UploadTask runs them synchronously.
 */
package cn.sylatec.library.jsbridge.upload;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.sylatec.library.jsbridge.model.UploadImageResponse;
import cn.sylatec.sso.v2.api.interceptor.SsoAuthInterceptor;
import cn.sylatec.sso.v2.api.interceptor.SsoHeaderInterceptor;
import cn.sylatec.sso.v2.util.SsoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadApi {

    /**
     * Builds a new Retrofit instance and client on every call, with nothing cached between
     * uploads.
     */
    public static UploadService createUploadService(Context context) {
        Retrofit retrofit = buildRetrofit(context, SsoUtils.isTestEnvironment(context) ? "http://i.dxy.net/" : "https://i.sylatec.cn/");
        return retrofit.create(UploadService.class);
    }

    /**
     * Reads the extension from the path, lowercases it and looks it up. An unknown extension, or
     * none at all, falls back to image/png. For example, "x.JPG" becomes "jpg" and then
     * image/jpeg, while "x" gives image/png.
     */
    public static String getMimeType(String url) {
        String type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension.toLowerCase());

        if (TextUtils.isEmpty(type)) {
            type = "image/png";
        }

        return type;
    }

    /**
     * The part's filename is the file's own name, and its media type is taken from the path's
     * extension.
     */
    private static MultipartBody.Part createFilePart(String partName, String path) {
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse(getMimeType(path)), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    public static Retrofit buildRetrofit(final Context context, String endpoint) {
        OkHttpClient.Builder httpClient = createHttpClientBuilder(context);

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(endpoint)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient.build());

        return builder.build();
    }

    private static OkHttpClient.Builder createHttpClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        SsoUtils.isTestEnvironment(context);
        // OkHttp runs application interceptors in the order they are added. The BASIC logger is
        // added first, so it sees the request before the SSO interceptors change it.
        builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
        builder.addInterceptor(new SsoHeaderInterceptor());
        builder.addInterceptor(new SsoAuthInterceptor(context));
        return builder;
    }

    private static RequestBody createTextBody(String body) {
        return RequestBody.create(MultipartBody.FORM, body);
    }

    public static Call<UploadImageResponse> uploadImage(Context context, String path) {
        MultipartBody.Part body = createFilePart("uploadFile", path);
        RequestBody ac = createTextBody(SsoUtils.getAppCode(context));
        RequestBody mc = createTextBody(SsoUtils.getDeviceId(context));
        RequestBody u = createTextBody(SsoUtils.getUsername(context));
        RequestBody vs = createTextBody(SsoUtils.getOsVersion());
        RequestBody vc = createTextBody(SsoUtils.getVersionCode(context));
        RequestBody hardName = createTextBody(SsoUtils.getDeviceModel());
        // The "source" field is always the literal "1".
        RequestBody source = createTextBody("1");

        Map<String, RequestBody> params = new HashMap<>();
        params.put("ac", ac);
        params.put("mc", mc);
        params.put("u", u);
        params.put("vs", vs);
        params.put("vc", vc);
        params.put("hardName", hardName);
        params.put("source", source);

        // Returns the Call without running it, so the caller decides whether it runs synchronously
        // or asynchronously.
        return createUploadService(context).uploadImage(params, body);
    }
}
