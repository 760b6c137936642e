/*
 * Shows a dialog that cannot be cancelled, with a captcha image and an input field, and returns
 * the typed code or a cancel through CaptchaCallback. The image is fetched once the activity is
 * created, and again with a refresh flag each time it is tapped. The request goes to one of two
 * services, depending on whether an "X-Protect-path" argument was given. Button listeners are
 * attached in onStart, so setCallback must be called before the dialog starts for them to take
 * effect.
 */
package cn.sylatec.sso.v2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.ToastUtil;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 验证码
 */
public class CaptchaDialogFragment extends DialogFragment {
    private EditText codeInput;
    private ImageView codeImage;
    /**
     * Set through setCallback. onStart only wires the buttons when this is non-null.
     */
    private CaptchaCallback callback;

    /**
     * shouldRefresh is only sent on the path-based request. With no path argument, the default
     * captcha endpoint is used and the flag is dropped. For example, a missing or empty path calls
     * getCaptcha() on the auth service, while path "/x" after a tap calls getCaptcha("/x", true)
     * on the other service.
     */
    private void loadCaptcha(final Context context, boolean shouldRefresh) {
        Bundle arguments = getArguments();
        String path = null;
        if (arguments != null) {
            path = arguments.getString("X-Protect-path");
        }
        Call<ResponseBody> captcha;
        if (TextUtils.isEmpty(path)) {
            captcha = RetrofitFactory.createAuthService(context).getCaptcha();
        } else {
            captcha = RetrofitFactory.createDocprAuthService(context).getCaptcha(path, shouldRefresh);
        }
        captcha.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // The response stream is decoded into a bitmap. An error status, an empty body or
                // a failed request leaves the previous image in place.
                if (response.isSuccessful() && body != null) {
                    InputStream is = body.byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    codeImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public static CaptchaDialogFragment newInstance() {
        return new CaptchaDialogFragment();
    }

    /**
     * The commit allows state loss, so showing the dialog after the host has saved its state does
     * not throw. The transaction is not added to the back stack.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View layout = LayoutInflater.from(activity).inflate(R.layout.sso_fragment_captcha_dialog,
                null);
        codeInput = (EditText) layout.findViewById(R.id.sso_code);
        codeImage = (ImageView) layout.findViewById(R.id.sso_code_image);

        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext can be null once the fragment is detached, and then the tap is
                // ignored.
                Context context = getContext();
                if (context != null) {
                    loadCaptcha(context, true);
                    Analytics.trackEvent(context, Analytics.EVENT_CAPTCHA_REFRESH, Analytics.PAGE);
                }
            }
        });

        // Both buttons get null listeners here. onStart() replaces them through getButton, which
        // keeps the dialog open on empty input instead of closing it on every click.
        final AlertDialog dialog = new AlertDialog.Builder(
                activity,
                R.style.SSOAlertTheme)
                .setTitle(R.string.sso_input_code)
                .setView(layout)
                .setPositiveButton(R.string.sso_btn_ok, null)
                .setNegativeButton(R.string.sso_btn_cancel, null)
                .create();

        // Together with setCancelable(false), this means neither the back key nor an outside tap
        // can close the dialog; only the buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The show event is tracked before the first load, which runs with refresh set to false.
        Analytics.trackEvent(getContext(), Analytics.EVENT_CAPTCHA_SHOW, Analytics.PAGE);
        Context context = getContext();
        if (context != null) {
            loadCaptcha(context, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        // The buttons are fetched from the shown AlertDialog here, in onStart. If callback is
        // null, the null listeners from the builder stay in place.
        if (dialog != null && callback != null) {
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = codeInput.getText().toString();
                    // Empty input keeps the dialog open and shows a toast. Otherwise the code is
                    // trimmed before it is passed on, so "  ab12 " arrives as "ab12". Input made
                    // only of spaces passes the check and arrives as an empty string.
                    if (!TextUtils.isEmpty(code)) {
                        if (callback != null) {
                            callback.onCodeEntered(code.trim());
                        }
                        dialog.dismiss();
                    } else {
                        ToastUtil.showToast(getContext(), R.string.sso_input_code);
                    }
                }
            });

            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Receives either the trimmed code or a cancel, and in both cases the dialog is then
     * dismissed.
     */
    public interface CaptchaCallback {
        void onCodeEntered(String code);

        void onCancel();
    }
}
