/*
 * Collects and verifies a phone number to complete a login that began elsewhere, carrying the
 * tempToken passed to start. The user can request an SMS code, sent by sendPhoneCode through
 * CompleteRequest while the code view counts down, then submit the phone and code. Alternatively,
 * the user can send an uplink SMS in SSOUplinkSMSActivity, whose phone and key come back through
 * onActivityResult. Both paths end in verifyCode, which enqueues a signed request. On a true
 * success flag, verifyCode saves the login through SsoAccount and finishes with RESULT_OK.
 * tempToken is read in onCreate, before either request can run.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.CaptchaChecker;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.api.login.CompleteRequest;
import cn.sylatec.sso.v2.api.login.LoginCallback;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOCompleteBean;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.text.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.ViewUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.widget.DXYPhoneCodeView;
import cn.sylatec.sso.v2.widget.DXYPhoneView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SSOCompleteActivity extends ToolbarBaseActivity {

    private DXYPhoneView phoneView;
    private DXYPhoneCodeView phoneCodeView;
    private Button nextButton;
    /**
     * Read from the launching intent and sent with both the code request and the final
     * verification. It stays null if the caller passed none.
     */
    private String tempToken;
    private TextView uplinkSmsView;

    /**
     * Both start overloads store the token under the same extra key that onCreate reads. They
     * start for a result so the caller learns through RESULT_OK that the login was saved.
     */
    public static void start(Fragment fragment, int requestCode, String tempToken) {
        Intent intent = new Intent(fragment.getContext(), SSOCompleteActivity.class);
        intent.putExtra("tempToken", tempToken);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, int requestCode, String tempToken) {
        Intent intent = new Intent(activity, SSOCompleteActivity.class);
        intent.putExtra("tempToken", tempToken);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 手机验证码
     *
     * @param mContext 上下文
     * @param phone    手机号
     */
    private void sendPhoneCode(final Context mContext, final String phone) {
        // The countdown starts before the request is sent. The error, cancel, empty-body and
        // success-false paths below each cancel it, so it keeps running only after a successful
        // send.
        phoneCodeView.startCountDown();
        final FragmentManager fm = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(R.string.sso_msg_getting), fm);
        Map<String, String> map = CompleteRequest.buildParams(phone, SsoUtils.getDeviceId(this),
                tempToken);
        new CompleteRequest(fm, mContext, map).execute(new LoginCallback<SSOBaseBean>() {

            @Override
            public void onError() {
                LoadingDialogFragment.dismiss(fm);
                ToastUtil.showToast(
                        mContext, R.string.sso_error_network
                );
                phoneCodeView.cancelCountDown();
            }

            @Override
            public void onSuccess(SSOBaseBean baseBean) {
                LoadingDialogFragment.dismiss(fm);
                // A body with success true needs no further action: the dialog is gone and the
                // countdown keeps running while the user waits for the SMS.
                if (baseBean != null) {
                    if (!baseBean.success) {
                        phoneCodeView.cancelCountDown();
                        ToastUtil.showToast(mContext, baseBean.message);
                    }
                } else {
                    phoneCodeView.cancelCountDown();
                    ToastUtil.showToast(
                            mContext, R.string.sso_error_network
                    );
                }
            }

            @Override
            public void onCancel() {
                LoadingDialogFragment.dismiss(fm);
                phoneCodeView.cancelCountDown();
            }
        });
    }

    // 提交手机号和验证码（或上行短信的 key）
    private void verifyCode(final Context context, String phone, String code, String uplinkCode) {
        final FragmentManager fm = getSupportFragmentManager();
        LoadingDialogFragment.show(
                getString(R.string.sso_msg_loading), fm
        );
        String deviceId = SsoUtils.getDeviceId(this);
        // The map mirrors the completePhone arguments and is handed to createSignedAuthService.
        // code and upSmsKey go in only when non-empty, so submit's call carries only code, and
        // onActivityResult's carries at most upSmsKey.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        if (!TextUtils.isEmpty(code)) {
            map.put("code", code);
        }
        if (!TextUtils.isEmpty(uplinkCode)) {
            map.put("upSmsKey", uplinkCode);
        }
        // The device id is sent under the username key.
        map.put("username", deviceId);
        map.put("tempToken", tempToken);
        Call<SSOCompleteBean> completeCall = RetrofitFactory.createSignedAuthService(context, map)
                .completePhone(phone, code, uplinkCode, deviceId, tempToken);
        completeCall.enqueue(new retrofit2.Callback<SSOCompleteBean>() {
            @Override
            public void onResponse(Call<SSOCompleteBean> call, Response<SSOCompleteBean> response) {
                LoadingDialogFragment.dismiss(fm);
                // Three outcomes show a toast and leave the screen open: a non-2xx HTTP status, an
                // empty body, or a body whose success is false, which shows the server's message.
                if (response.isSuccessful()) {
                    SSOCompleteBean loginBean = response.body();
                    if (loginBean != null) {
                        if (loginBean.success) {
                            // This is the only path that saves the login and closes the screen.
                            // RESULT_OK tells whoever called start that the account now holds the
                            // completed login.
                            SsoAccount.getInstance(context).saveCompleteLogin(loginBean);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(context, loginBean.message);
                        }
                    } else {
                        ToastUtil.showToast(
                                context, R.string.sso_error_network
                        );
                    }
                } else {
                    ToastUtil.showToast(
                            context, R.string.sso_error_network
                    );
                }
            }

            @Override
            public void onFailure(Call<SSOCompleteBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(fm);
                ToastUtil.showToast(
                        context, R.string.sso_error_network
                );
            }
        });
    }

    /**
     * Validates the phone and then the code, marking the first invalid field and stopping there.
     * The analytics event is tracked only once verifyCode has been started.
     */
    private void submit() {
        final String phone = phoneView.getPhone();
        if (!Validator.isValidPhone(phone)) {
            phoneView.markInvalid();
            return;
        }
        String code = phoneCodeView.getPhoneCode();
        if (!Validator.isValidCode(code)) {
            phoneCodeView.markInvalid();
            return;
        }
        verifyCode(this, phone, code, null);
        Analytics.trackEvent(this, Analytics.PAGE_COMPLETE, Analytics.CATEGORY_SSO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 103 is the request code passed to SSOUplinkSMSActivity.launch below. On RESULT_OK,
            // the returned phone and key go to verifyCode with no SMS code. Any other result code,
            // such as the user backing out, does nothing.
            case 103: {
                if (resultCode == RESULT_OK) {
                    String phone = data.getStringExtra("phone");
                    String key = data.getStringExtra("key");
                    verifyCode(this, phone, null, key);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_complete);
        CaptchaChecker.checkCaptcha(this, "/api/complete/phone/s1");
        tempToken = getIntent().getStringExtra("tempToken");
        phoneView = findViewById(R.id.phone);
        phoneCodeView = findViewById(R.id.phone_code);
        TextView errorTipsView = findViewById(R.id.error_tips);
        nextButton = findViewById(R.id.phone_step2_next);
        phoneView.setErrorTipView(errorTipsView);
        phoneCodeView.setErrorTipView(errorTipsView);
        // 输入手机号后可以点击发送验证码
        phoneView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Any edit to the phone re-enables the send-code button, for example after a send.
                // Validity is checked only when the button is tapped.
                phoneCodeView.setCodeButtonEnabled(true);
            }
        });
        phoneCodeView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = phoneView.getPhone();
                if (!Validator.isValidPhone(phone)) {
                    phoneView.markInvalid();
                    return;
                }
                // A valid phone plus a code request enables the next button and the uplink SMS
                // entry. uplinkSmsView is assigned later in onCreate, but this runs only on a tap,
                // after onCreate has returned.
                nextButton.setEnabled(true);
                sendPhoneCode(SSOCompleteActivity.this, phone);
                uplinkSmsView.setEnabled(true);
            }
        });
        // 为next增加了事件
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // 选择了完成，直接提交
        phoneCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Pressing Done on the code keyboard submits just like the next button. Returning
                // true consumes the action so the keyboard's default handling does not also run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        uplinkSmsView = findViewById(R.id.uplink_sms);
        uplinkSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneView.getPhone();
                if (!Validator.isValidPhone(phone)) {
                    phoneView.markInvalid();
                    return;
                }
                // Launched with request code 103 so its result reaches the matching case in
                // onActivityResult. The phone is validated first, just as for the SMS code.
                SSOUplinkSMSActivity.launch(SSOCompleteActivity.this, 103, phone);
                Analytics.trackEvent(SSOCompleteActivity.this, Analytics.PAGE_UPLINK_SMS, Analytics.CATEGORY_SSO);
            }
        });
        ViewUtil.adjustForKeyboard(findViewById(R.id.main), nextButton);
    }
}
