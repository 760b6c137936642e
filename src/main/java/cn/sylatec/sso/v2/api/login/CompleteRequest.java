/*
 * Plugs the complete-phone SMS endpoint into CaptchaRequest under its captcha path.
 */
package cn.sylatec.sso.v2.api.login;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import cn.sylatec.sso.v2.api.AuthService;
import cn.sylatec.sso.v2.model.SSOBaseBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Sends the SMS code that attaches a phone to a login that came back with a tempToken.
 */
public class CompleteRequest extends CaptchaRequest<SSOBaseBean> {

    public CompleteRequest(FragmentManager fragmentManager, Context context, Map<String, String> params) {
        // The path is the key for captcha codes, not the request URL.
        super(fragmentManager, context, params, "/api/complete/phone/s1");
    }

    /**
     * Returns a HashMap so CaptchaRequest can add the captcha; the device id goes under
     * "username", matching completePhone.
     */
    public static Map<String, String> buildParams(String phone, String deviceId, String tempToken) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("username", deviceId);
        params.put("tempToken", tempToken);
        return params;
    }

    @Override
    Call<SSOBaseBean> createCall(AuthService service, Map<String, String> params) {
        return service.sendCompleteCode(params);
    }
}
