/*
 * Pre-checks a captcha path and parks the code the user enters until the next request takes it.
 * checkCaptcha asks the server and, on error 1012, shows the dialog built by newDialog; the
 * entered code goes into the shared map under its path. CaptchaRequest.execute later calls
 * takeCode, which removes the code so it goes out with one request only.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.sylatec.sso.v2.dialog.CaptchaDialogFragment;
import cn.sylatec.sso.v2.model.SSOBaseBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server whether a path wants a captcha now (error 1012) and if so lets the user enter
 * it before the first request; the next request to that path sends it.
 */
public class CaptchaChecker {
    /**
     * Keyed by path, so a second code for the same path replaces the first; it is locked because
     * the dialog callback and the takers can run on different threads.
     */
    private static final Map<String, String> codes = new HashMap<>();

    /** The captcha dialog for a protected path; it loads that path's captcha image. */
    public static CaptchaDialogFragment newDialog(String path) {
        CaptchaDialogFragment dialog = CaptchaDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("X-Protect-path", path);
        dialog.setArguments(args);
        return dialog;
    }

    public static void checkCaptcha(final Context context, final String path) {
        // Without a FragmentActivity there is no manager to show a dialog, so the check is skipped
        // without any sign.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        final FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        RetrofitFactory.createAuthService(context).checkCaptcha(path).enqueue(new Callback<SSOBaseBean>() {
            @Override
            public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                SSOBaseBean body = response.body();
                // Showing a dialog after the state is saved would throw, so the prompt is dropped;
                // CaptchaRequest still handles a 1012 answer when one comes.
                if (body == null || body.error != 1012 || fragmentManager.isStateSaved()) {
                    return;
                }
                CaptchaDialogFragment dialog = newDialog(path);
                dialog.setCallback(new CaptchaDialogFragment.CaptchaCallback() {
                    @Override
                    public void onCodeEntered(String code) {
                        synchronized (codes) {
                            codes.put(path, code);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show(fragmentManager, "CaptchaDialogFragment");
            }

            @Override
            public void onFailure(Call<SSOBaseBean> call, Throwable t) {
            }
        });
    }

    /** The code entered for path, once; null when none. */
    public static String takeCode(String path) {
        synchronized (codes) {
            return codes.remove(path);
        }
    }
}
