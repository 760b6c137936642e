/*
 * Password login screen. It checks the account, the password and the protocol checkbox, then runs
 * a LoginTask behind a loading dialog. A successful result saves the user and then either opens
 * the profile-completion screen with request code 303, when a temp token is returned, or tells the
 * hosting SSOLoginActivity that login succeeded. Failures are shown as toasts and tracked. The
 * login button's enabled state is recomputed whenever the password text or the protocol checkbox
 * changes. The host activity must implement LoginSwitchListener, which the phone tab uses to
 * switch to fragment 0.
 */
package cn.sylatec.sso.v2.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.activity.LoginSwitchListener;
import cn.sylatec.sso.v2.activity.SSOCompleteActivity;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.activity.SSOPwdActivity;
import cn.sylatec.sso.v2.api.CaptchaChecker;
import cn.sylatec.sso.v2.api.login.LoginCallback;
import cn.sylatec.sso.v2.api.login.LoginTask;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.text.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.util.ViewUtil;
import cn.sylatec.sso.v2.widget.DXYAccountView;
import cn.sylatec.sso.v2.widget.DXYPasswordView;
import cn.sylatec.sso.v2.widget.DXYProtocolView;

import java.util.Map;

/**
 * 密码登录
 */
public class LoginAccountFragment extends Fragment {

    /**
     * Set from the host activity in onAttach, and used by the phone tab to switch fragments.
     */
    private LoginSwitchListener switchListener;
    private DXYAccountView accountView;
    private DXYPasswordView passwordView;
    private Button loginButton;

    /**
     * Mirrors the protocol checkbox. It is read once when the view is created and then updated by
     * the checkbox listener. Both attemptLogin and the button's enabled state depend on it.
     */
    private boolean protocolAccepted;

    public static LoginAccountFragment newInstance() {
        Bundle args = new Bundle();
        LoginAccountFragment fragment = new LoginAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The FragmentManager captured here is the one every callback uses to dismiss the loading
     * dialog, so the same dialog that was shown is the one closed.
     */
    private void login(final Context context, String account, String password) {
        Analytics.trackEvent(context, Analytics.EVENT_LOGIN, Analytics.PAGE);
        final FragmentManager fragmentManager = getFragmentManager();
        LoadingDialogFragment.show(getString(R.string.sso_msg_login), fragmentManager);
        Map<String, String> params = LoginTask.buildParams(account, password);
        LoginTask task = new LoginTask(fragmentManager, context, params);
        task.execute(new LoginCallback<SSOUserBean>() {
            @Override
            public void onSuccess(SSOUserBean result) {
                // Results that arrive after the fragment has left its activity are dropped before
                // any UI work.
                if (getActivity() == null) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fragmentManager);
                if (result != null) {
                    if (result.success) {
                        // The user is saved before the branch, so it is stored even when profile
                        // completion is still needed.
                        SsoAccount.getInstance(context).saveUser(result);
                        //未完善资料,跳转完善资料页
                        if (!TextUtils.isEmpty(result.tempToken)) {
                            // Started from the host activity with request code 303, so its result
                            // goes to the activity rather than to this fragment.
                            SSOCompleteActivity.start(getActivity(), 303, result.tempToken);
                        } else {
                            ((SSOLoginActivity) getActivity()).onLoginSuccess();
                        }
                    } else {
                        // Error 1012 shows the server message like any other error, and also
                        // records a captcha-required analytics event.
                        if (result.error == 1012) {
                            ToastUtil.showToast(context, result.message);
                            Analytics.trackEvent(context, Analytics.EVENT_CAPTCHA_REQUIRED,
                                    Analytics.PAGE);
                        } else {
                            ToastUtil.showToast(context, result.message);
                        }

                    }
                } else {
                    // A null result is treated as a network error.
                    ToastUtil.showToast(context, R.string.sso_error_network);
                }
            }

            @Override
            public void onError() {
                if (getActivity() == null) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fragmentManager);
                ToastUtil.showToast(context, R.string.sso_error_network);
                Analytics.trackEvent(context, Analytics.EVENT_LOGIN_FAILED, Analytics.PAGE);
            }

            @Override
            public void onCancel() {
                if (getActivity() == null) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fragmentManager);
            }
        });

    }

    /**
     * Validation stops at the first failing check, in the order account, password, protocol. Each
     * failure marks the field or shows a toast, and no request is sent. For example, an empty
     * account with a bad password marks only the account field.
     */
    private void attemptLogin() {
        String account = accountView.getAccount();
        if (TextUtils.isEmpty(account)) {
            accountView.markInvalid();
            return;
        }

        String password = passwordView.getPassword();
        if (!Validator.isValidPassword(password)) {
            passwordView.markInvalid();
            return;
        }
        if (!protocolAccepted) {
            ToastUtil.showToast(getContext(), "请同意用户协议");
            return;
        }
        // login needs a non-null context; once the fragment is detached, the action is ignored.
        if (getContext() != null) {
            login(getContext(), account, password);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.sso_fragment_login_account, container, false);
        accountView = (DXYAccountView) v.findViewById(R.id.sso_username);
        passwordView = (DXYPasswordView) v.findViewById(R.id.sso_password);
        TextView errorTipView = (TextView) v.findViewById(R.id.error_tips);

        accountView.setErrorTipView(errorTipView);
        passwordView.setErrorTipView(errorTipView);

        loginButton = (Button) v.findViewById(R.id.sso_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // 监听密码输入框，控制登录按钮
        passwordView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String account = accountView.getAccount();
                String password = passwordView.getPassword();
                // The button is enabled only with a non-empty account, a valid password and an
                // accepted protocol. Editing only the account does not run this check.
                boolean enable = !TextUtils.isEmpty(account)
                        && Validator.isValidPassword(password);
                loginButton.setEnabled(enable && protocolAccepted);
            }
        });

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action on the password field runs the same validation as the
                // button and consumes the event; other actions are passed on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        TextView lostPwdButton = (TextView) v.findViewById(R.id.sso_lost_password);
        lostPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getContext(), Analytics.EVENT_FORGET_PASSWORD, Analytics.PAGE);
                Intent intent = new Intent(getContext(), SSOPwdActivity.class);
                // Started from the fragment with request code 400, so the result is delivered to
                // this fragment's onActivityResult.
                startActivityForResult(intent, 400);
            }
        });
        v.findViewById(R.id.tab_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onSwitchFragment(0);
                }
            }
        });
        ViewUtil.adjustForKeyboard(v.findViewById(R.id.main), loginButton);
        DXYProtocolView protocolLayout = (DXYProtocolView) v.findViewById(R.id.user_protocol_layout);
        protocolAccepted = protocolLayout.isProtocolAccepted();
        protocolLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginAccountFragment.this.protocolAccepted = isChecked;
                String account = accountView.getAccount();
                String password = passwordView.getPassword();
                boolean enable = !TextUtils.isEmpty(account)
                        && Validator.isValidPassword(password);
                loginButton.setEnabled(enable && protocolAccepted);
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement LoginSwitchListener, with a message
        // naming the host.
        try {
            switchListener = (LoginSwitchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LoginSwitchListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CaptchaChecker.checkCaptcha(getContext(), "/api/login/v2");
    }
}
