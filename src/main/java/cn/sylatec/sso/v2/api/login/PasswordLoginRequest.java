/*
 * Requests the password-reset SMS code: buildParams holds only the phone, the constructor hands
 * the params and the "/api/password/phoneCode" path to CaptchaRequest, and createCall maps them
 * onto AuthService.sendPasswordCode, answered by an SSOPasswordBean.
 */
package cn.sylatec.sso.v2.api.login;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import cn.sylatec.sso.v2.api.AuthService;
import cn.sylatec.sso.v2.model.SSOPasswordBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Sends the SMS code of a password reset.
 */
public class PasswordLoginRequest extends CaptchaRequest<SSOPasswordBean> {

    public PasswordLoginRequest(FragmentManager fragmentManager, Context context, Map<String, String> params) {
        super(fragmentManager, context, params, "/api/password/phoneCode");
    }

    /**
     * The phone is put under "phone" as given; its format is not checked here.
     */
    public static Map<String, String> buildParams(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        return params;
    }

    @Override
    Call<SSOPasswordBean> createCall(AuthService service, Map<String, String> params) {
        return service.sendPasswordCode(params);
    }
}
