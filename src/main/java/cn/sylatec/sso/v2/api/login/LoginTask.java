/*
 * Password login request: buildParams packs the account and password, the constructor hands them
 * and the "/api/login/v2" path to CaptchaRequest, and createCall maps the params onto
 * AuthService's login call, whose answer is an SSOUserBean.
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
 * Password login.
 */
public class LoginTask extends CaptchaRequest<SSOUserBean> {

    public LoginTask(FragmentManager fragmentManager, Context context, Map<String, String> params) {
        super(fragmentManager, context, params, "/api/login/v2");
    }

    /**
     * The account goes under the key "username"; both values are stored as given, with no checks
     * here.
     */
    public static Map<String, String> buildParams(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        return params;
    }

    @Override
    Call<SSOUserBean> createCall(AuthService service, Map<String, String> params) {
        return service.login(params);
    }
}
