/*
 * Declares the login server's endpoints for Retrofit, which builds the implementation in
 * RetrofitFactory against its base URL; the relative paths rely on that URL ending in a slash.
 * Most methods return an unstarted Call that the caller enqueues, while isReceivedCode returns an
 * RxJava Observable through the adapter RetrofitFactory installs. Multi-step flows are chained by
 * callers, who pass values such as a key or a tempToken from one answer into the next call.
 */
package cn.sylatec.sso.v2.api;

import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOCompleteBean;
import cn.sylatec.sso.v2.model.SSOPasswordBean;
import cn.sylatec.sso.v2.model.SSORegBean;
import cn.sylatec.sso.v2.model.SSOSmsBean;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.model.SSOWechatCheckBean;
import cn.sylatec.sso.v2.model.WechatOauthBean;
import cn.sylatec.sso.v2.model.WechatUserInfoBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The login server's endpoints. Form posts; the captcha images are plain GETs.
 */
public interface AuthService {

    @FormUrlEncoded
    @POST("api/login/v2")
    Call<SSOUserBean> login(@FieldMap Map<String, String> params);

    /**
     * Sends the SMS code for a phone login; the answer carries no user.
     */
    @FormUrlEncoded
    @POST("api/login/v2/phoneCode")
    Call<SSOBaseBean> sendLoginCode(@FieldMap Map<String, String> params);

    /**
     * Logs in with the code or the uplink key that LoginRequest.buildParams puts in the map.
     */
    @FormUrlEncoded
    @POST("api/login/v2/phone")
    Call<SSOUserBean> phoneLogin(@FieldMap Map<String, String> params);

    /**
     * Registration runs s1, s2, s3: send the code, verify it to get a key, then create the account
     * with that key.
     */
    @FormUrlEncoded
    @POST("api/reg2/phone/s1")
    Call<SSOBaseBean> sendRegisterCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/reg2/phone/s2")
    Call<SSOBaseBean> verifyRegisterCode(@Field("phone") String phone, @Field("code") String code,
                                         @Field("key") String key);

    @FormUrlEncoded
    @POST("api/reg2/phone/s3")
    Call<SSORegBean> register(@Field("phone") String phone, @Field("key") String key,
                              @Field("password") String password);

    @FormUrlEncoded
    @POST("api/complete/phone/s1")
    Call<SSOBaseBean> sendCompleteCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/complete/phone/s2")
    Call<SSOCompleteBean> completePhone(@Field("phone") String phone, @Field("code") String code,
                                        @Field("upSmsKey") String upSmsKey,
                                        @Field("username") String deviceId,
                                        @Field("tempToken") String tempToken);

    /** The number the user texts to prove the phone (uplink SMS). */
    @FormUrlEncoded
    @POST("api/uplink/number")
    Call<SSOBaseBean> getUplinkNumber(@Field("phone") String phone);

    /**
     * Returns an Observable rather than a Call, so the request runs when something subscribes, and
     * each new subscription checks again.
     */
    @GET("api/uplink/check")
    Observable<SSOBaseBean> isReceivedCode(@Query("phone") String phone);

    @FormUrlEncoded
    @POST("api/password/phoneCode")
    Call<SSOPasswordBean> sendPasswordCode(@FieldMap Map<String, String> params);

    /** The phone bound to an account (message), for the password reset. */
    @GET("api/password/phone")
    Call<SSOBaseBean> getPasswordPhone(@Query("username") String username);

    @FormUrlEncoded
    @POST("api/password/check")
    Call<SSOSmsBean> checkPwdPhoneCode(@Field("username") String username,
                                       @Field("phoneCode") String phoneCode,
                                       @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("api/password/reset")
    Call<SSOBaseBean> resetPassword(@Field("username") String username, @Field("token") String token,
                                    @Field("code") String code, @Field("password") String password,
                                    @Field("password2") String password2,
                                    @Field("deviceId") String deviceId);

    /** error 1012 when the path asks for a captcha now. */
    @GET("api/captcha/check")
    Call<SSOBaseBean> checkCaptcha(@Query("path") String path);

    /**
     * The raw ResponseBody bypasses the Gson converter, so the image bytes reach the caller
     * untouched.
     */
    @GET("api/captcha")
    Call<ResponseBody> getCaptcha();

    /**
     * The same image endpoint with a path and refresh query; Retrofit leaves a null path out of
     * the URL.
     */
    @GET("api/captcha")
    Call<ResponseBody> getCaptcha(@Query("path") String path, @Query("refresh") boolean refresh);

    /** Exchanges a WeChat auth code for the access token and open id. */
    @FormUrlEncoded
    @POST("api/wechat/oauth")
    Call<WechatOauthBean> exchangeWechatCode(@Field("vc") String vc, @Field("pid") String pid,
                                             @Field("code") String code);

    /**
     * Uses the accessToken and openId that exchangeWechatCode returns.
     */
    @GET("api/wechat/userinfo")
    Call<WechatUserInfoBean> getWechatUserInfo(@Query("accessToken") String accessToken,
                                               @Query("openId") String openId);

    /**
     * The same four identity fields go to check, login and bind, so a caller can reuse them for
     * whichever call follows the check.
     */
    @FormUrlEncoded
    @POST("api/wechat/check")
    Call<SSOWechatCheckBean> checkWechatBinding(@Field("accessToken") String accessToken,
                                                @Field("openId") String openId,
                                                @Field("signature") String signature,
                                                @Field("deviceType") String deviceType);

    /** Logs in the user bound to the WeChat identity. */
    @FormUrlEncoded
    @POST("api/wechat/login")
    Call<SSOUserBean> loginBoundWechat(@Field("accessToken") String accessToken,
                                       @Field("openId") String openId,
                                       @Field("signature") String signature,
                                       @Field("deviceType") String deviceType);

    /**
     * Logs in with a passport and ticket rather than the WeChat token pair.
     */
    @FormUrlEncoded
    @POST("api/wechat/select")
    Call<SSOUserBean> wechatLogin(@Field("passport") String passport, @Field("ticket") String ticket,
                                  @Field("deviceId") String deviceId, @Field("appSign") String appSign);

    @FormUrlEncoded
    @POST("api/wechat/bind")
    Call<SSOBaseBean> bindWechat(@Field("uid") String uid, @Field("accessToken") String accessToken,
                                 @Field("openId") String openId, @Field("signature") String signature,
                                 @Field("deviceType") String deviceType);

    @FormUrlEncoded
    @POST("api/wechat/bindAccount")
    Call<SSOBaseBean> bindWechatAccount(@Field("deviceId") String deviceId,
                                        @Field("accessToken") String accessToken,
                                        @Field("openId") String openId, @Field("key") String key,
                                        @Field("appId") String appId);

    @FormUrlEncoded
    @POST("api/wechat/register")
    Call<SSOUserBean> registerWechatAccount(@Field("accessToken") String accessToken,
                                            @Field("openId") String openId, @Field("key") String key,
                                            @Field("appId") String appId);
}
