/*
 * Runs a captcha-protected call to the login server and retries it once the user enters a captcha.
 * Subclasses supply only the path and createCall. execute adds any code parked by CaptchaChecker,
 * enqueues the call, reports the body to onSuccess and opens the dialog on error 1012. An entered
 * code goes into the same params map before execute runs again, so the map must be mutable, and
 * the caller's map is changed.
 */
package cn.sylatec.sso.v2.api.login;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import cn.sylatec.sso.v2.api.AuthService;
import cn.sylatec.sso.v2.api.CaptchaChecker;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.dialog.CaptchaDialogFragment;
import cn.sylatec.sso.v2.model.SSOBaseBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A request to a captcha-protected path. When the server answers error 1012 the answer is handed
 * on and the captcha dialog asks for the code; the request is then sent again with it
 * ("captcha"), or ends in onCancel.
 */
abstract class CaptchaRequest<T extends SSOBaseBean> {
    private final FragmentManager fragmentManager;
    private final Context context;
    private final Map<String, String> params;
    /**
     * The captcha path key; it must match the path given to CaptchaChecker for a parked code to be
     * found.
     */
    private final String path;

    CaptchaRequest(FragmentManager fragmentManager, Context context, Map<String, String> params,
                   String path) {
        this.fragmentManager = fragmentManager;
        this.context = context.getApplicationContext();
        this.params = params;
        this.path = path;
    }

    abstract Call<T> createCall(AuthService service, Map<String, String> params);

    public void execute(final LoginCallback<T> callback) {
        // takeCode removes the code, so a parked code is used by one request only.
        String captcha = CaptchaChecker.takeCode(path);
        if (captcha != null) {
            params.put("captcha", captcha);
        }
        createCall(RetrofitFactory.createAuthService(context), params).enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                // onSuccess runs first even for a 1012 answer, so callers see, and may toast, that
                // answer before the dialog appears.
                callback.onSuccess(body);
                if (body != null && body.error == 1012) {
                    askCaptcha(callback);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onError();
            }
        });
    }

    private void askCaptcha(final LoginCallback<T> callback) {
        // With no manager, or once its state is saved and a dialog can't be shown, the request
        // ends in onCancel.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            callback.onCancel();
            return;
        }
        CaptchaDialogFragment dialog = CaptchaChecker.newDialog(path);
        dialog.setCallback(new CaptchaDialogFragment.CaptchaCallback() {
            @Override
            public void onCodeEntered(String code) {
                params.put("captcha", code);
                // The retry runs the same flow, so another 1012 answer prompts the user again.
                execute(callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
        dialog.show(fragmentManager, "CaptchaDialogFragment");
    }
}
