/*
 * Requests the registration SMS code: buildParams holds only the phone, the constructor hands the
 * params and the "/api/reg2/phone/s1" path to CaptchaRequest, and createCall maps them onto
 * AuthService.sendRegisterCode, answered by a plain SSOBaseBean.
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
 * Sends a registration SMS code; on success message is the key that goes with the code.
 */
public class PhoneCodeRequest extends CaptchaRequest<SSOBaseBean> {

    public PhoneCodeRequest(FragmentManager fragmentManager, Context context, Map<String, String> params) {
        super(fragmentManager, context, params, "/api/reg2/phone/s1");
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
    Call<SSOBaseBean> createCall(AuthService service, Map<String, String> params) {
        return service.sendRegisterCode(params);
    }
}
