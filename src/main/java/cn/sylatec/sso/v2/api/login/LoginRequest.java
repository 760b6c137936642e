/*
 * Binds the phone login endpoint to CaptchaRequest and builds its form from optional pieces.
 */
package cn.sylatec.sso.v2.api.login;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import cn.sylatec.sso.v2.api.AuthService;
import cn.sylatec.sso.v2.model.SSOUserBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Phone login with an SMS code or an uplink SMS. error 133: the phone has no account, ext holds
 * the registration key.
 */
public class LoginRequest extends CaptchaRequest<SSOUserBean> {

    public LoginRequest(FragmentManager fragmentManager, Context context, Map<String, String> params) {
        // The same path as phoneLogin, used here as the captcha key.
        super(fragmentManager, context, params, "/api/login/v2/phone");
    }

    public static Map<String, String> buildParams(String phone, String phoneCode, String smsKey, String uplinkKey) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // Either the SMS code with its key, or the key of an uplink SMS.
        if (phoneCode != null) {
            params.put("code", phoneCode);
        }
        if (smsKey != null) {
            params.put("smsKey", smsKey);
        }
        if (uplinkKey != null) {
            params.put("upSmsKey", uplinkKey);
        }
        return params;
    }

    @Override
    Call<SSOUserBean> createCall(AuthService service, Map<String, String> params) {
        return service.phoneLogin(params);
    }
}
