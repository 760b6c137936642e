/*
 * Thin wrappers that return unstarted calls; the caller enqueues them and carries the key from
 * verifyCode's answer into register.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;

import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSORegBean;

import retrofit2.Call;

/**
 * Registration by phone: verify the SMS code (message of the answer is the key for the next
 * step), then create the account with a password.
 */
public class RegisterApi {

    /**
     * Each call builds a fresh service.
     */
    public static Call<SSOBaseBean> verifyCode(Context context, String phone, String phoneCode, String key) {
        return RetrofitFactory.createAuthService(context).verifyRegisterCode(phone, phoneCode, key);
    }

    public static Call<SSORegBean> register(Context context, String phone, String key, String password) {
        return RetrofitFactory.createAuthService(context).register(phone, key, password);
    }
}
