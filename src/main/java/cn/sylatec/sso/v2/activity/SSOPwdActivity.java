/*
 * Starts a password reset from an account name in two network steps, then hands off to the code
 * screen. The next button checks the field, and findPhone asks the server for the phone bound to
 * that account. Only a successful answer with a non-empty phone goes on to sendFirstCode, which
 * requests the first SMS code for that phone and, on success, starts SSOPwdPhoneActivity for
 * REQUEST_PHONE. Each step shows the loading dialog before its request and dismisses it in every
 * callback, so no path leaves it open.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.api.login.LoginCallback;
import cn.sylatec.sso.v2.api.login.PasswordLoginRequest;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOPasswordBean;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.widget.DXYAccountView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 找回密码：输入账号，查到绑定的手机并发出第一条验证码，再到 SSOPwdPhoneActivity 输入验证码。
 */
public class SSOPwdActivity extends ToolbarBaseActivity {
    /**
     * Request code for the code screen; its RESULT_OK ends this screen too.
     */
    private static final int REQUEST_PHONE = 401;

    /**
     * Holds the typed account and shows its error in the error_tips view wired up in onCreate.
     */
    private DXYAccountView accountView;

    private void findPhone(final Context context, final String userName) {
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(R.string.sso_msg_loading), manager);
        RetrofitFactory.createAuthService(context).getPasswordPhone(userName).enqueue(new Callback<SSOBaseBean>() {
            @Override
            public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                LoadingDialogFragment.dismiss(manager);
                SSOBaseBean body = response.body();
                // Retrofit gives a null body for a non-2xx status, so that case is shown as a
                // network error too.
                if (body == null) {
                    ToastUtil.showToast(context, R.string.sso_error_network);
                } else if (!body.success || TextUtils.isEmpty(body.message)) {
                    ToastUtil.showToast(context, body.success ? getString(R.string.sso_pwd_no_phone) : body.message);
                } else {
                    // The phone arrives in the message field of the answer.
                    sendFirstCode(context, userName, body.message);
                }
            }

            @Override
            public void onFailure(Call<SSOBaseBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(manager);
                ToastUtil.showToast(context, R.string.sso_error_network);
            }
        });
    }

    private void sendFirstCode(final Context context, final String userName, final String phone) {
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(R.string.sso_msg_getting), manager);
        // The request is built from the phone alone; userName travels only to the next screen.
        new PasswordLoginRequest(manager, context, PasswordLoginRequest.buildParams(phone))
                .execute(new LoginCallback<SSOPasswordBean>() {
                    @Override
                    public void onSuccess(SSOPasswordBean result) {
                        LoadingDialogFragment.dismiss(manager);
                        // A null result means the server sent no body.
                        if (result == null) {
                            ToastUtil.showToast(context, R.string.sso_error_network);
                        } else if (result.success) {
                            SSOPwdPhoneActivity.start(SSOPwdActivity.this, REQUEST_PHONE, userName, phone);
                        } else {
                            ToastUtil.showToast(context, result.message);
                        }
                    }

                    @Override
                    public void onError() {
                        LoadingDialogFragment.dismiss(manager);
                        ToastUtil.showToast(context, R.string.sso_error_network);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only dismisses the dialog, with no toast, and the user stays
                        // on this screen.
                        LoadingDialogFragment.dismiss(manager);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHONE && resultCode == RESULT_OK) {
            // Passes the success up to the screen that started this one, then closes, so the whole
            // reset chain ends together.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_pwd);
        accountView = (DXYAccountView) findViewById(R.id.sso_username);
        accountView.setErrorTipView((TextView) findViewById(R.id.error_tips));
        Button nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountView.getAccount();
                // An empty account marks the field invalid instead of calling the server.
                if (TextUtils.isEmpty(account)) {
                    accountView.markInvalid();
                } else {
                    findPhone(SSOPwdActivity.this, account);
                }
            }
        });
    }
}
