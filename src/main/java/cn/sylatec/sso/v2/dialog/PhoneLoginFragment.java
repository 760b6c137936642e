/*
 * Runs a phone-number login that uses an SMS code. The user enters a phone number and requests a
 * code. sendPhoneCode keeps the key the server returns in smsKey, and attemptLogin sends the
 * phone, the code and that key through login. The listeners set up in onCreateView enable the code
 * button only for a valid phone, and the login button only when the phone is valid and the
 * protocol box is ticked. An uplink SMS route launches another activity instead and logs in from
 * its result, using only the phone and the returned key. Both routes end in login, which saves the
 * user on success or opens registration for error 133.
 */
package cn.sylatec.sso.v2.dialog;

import android.app.Activity;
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

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.activity.LoginSwitchListener;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.activity.SSORegSubmitActivity;
import cn.sylatec.sso.v2.activity.SSOUplinkSMSActivity;
import cn.sylatec.sso.v2.api.CaptchaChecker;
import cn.sylatec.sso.v2.api.login.LoginCallback;
import cn.sylatec.sso.v2.api.login.LoginRequest;
import cn.sylatec.sso.v2.api.login.SendCodeRequest;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.text.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.ViewUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.widget.DXYPhoneCodeView;
import cn.sylatec.sso.v2.widget.DXYPhoneView;
import cn.sylatec.sso.v2.widget.DXYProtocolView;

import java.util.Map;

/**
 * Phone number login with an SMS code, plus an uplink SMS route that comes back through request
 * code 102. The context passed to onAttach(Context) must implement LoginSwitchListener.
 */
public class PhoneLoginFragment extends Fragment {

    /**
     * Assigned in onAttach(Context). The account tab passes index 1 to it, and the null check
     * skips the switch if it was never assigned.
     */
    private LoginSwitchListener switchListener;
    private DXYPhoneView phoneView;
    private DXYPhoneCodeView phoneCodeView;
    /**
     * Empty until a send-code call succeeds. Each success overwrites it, so attemptLogin always
     * pairs the typed code with the key from the latest send.
     */
    private String smsKey;
    private Button loginButton;
    private TextView uplinkSmsView;
    /**
     * Mirrors the protocol checkbox. onCreateView seeds it once, and the checkbox listener keeps
     * it current after that.
     */
    private boolean protocolAccepted;

    /**
     * No arguments are put in the Bundle, and the fragment reads none back.
     */
    public static PhoneLoginFragment newInstance() {
        Bundle args = new Bundle();
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResource.LayoutRes.sso_fragment_login_phone, container, false);
        phoneView = (DXYPhoneView) view.findViewById(AppResource.IdRes.phone);
        phoneCodeView = (DXYPhoneCodeView) view.findViewById(AppResource.IdRes.phone_code);

        // Both inputs report errors to the same tip view.
        TextView errorTipsView = (TextView) view.findViewById(AppResource.IdRes.error_tips);
        phoneView.setErrorTipView(errorTipsView);
        phoneCodeView.setErrorTipView(errorTipsView);

        phoneView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // Rechecked on every keystroke. For example, typing the digit that makes the
                // number valid enables the code button at once, and enables the login button too
                // if the protocol box is ticked.
                boolean isValid = Validator.isValidPhone(phoneView.getPhone());
                phoneCodeView.setCodeButtonEnabled(isValid);
                loginButton.setEnabled(isValid && protocolAccepted);
            }
        });

        phoneCodeView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneView.getPhone();
                if (Validator.isValidPhone(phone)) {
                    // uplinkSmsView is enabled on any tap with a valid phone, even when getContext() is
                    // null and no code is sent.
                    if (getContext() != null) {
                        sendPhoneCode(getContext(), phone);
                    }
                    uplinkSmsView.setEnabled(true);
                } else {
                    // An invalid phone only marks the phone field, so no code is requested and the
                    // countdown does not start.
                    phoneView.markInvalid();
                }
            }
        });

        phoneCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false for other actions leaves them to
                // the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        loginButton = (Button) view.findViewById(AppResource.IdRes.sso_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        uplinkSmsView = (TextView) view.findViewById(AppResource.IdRes.uplink_sms);
        uplinkSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneView.getPhone();
                // Uses the same phone check as the code button. The other activity is launched
                // only with a valid number.
                if (!Validator.isValidPhone(phone)) {
                    phoneView.markInvalid();
                    return;
                }
                // 102 must match the case in onActivityResult(int, int, Intent), which logs in with
                // the phone and key returned by that activity.
                SSOUplinkSMSActivity.launchFromFragment(PhoneLoginFragment.this, 102, phone);
                // The event is logged after the launch call, with this screen named as the source
                // page.
                Analytics.trackEvent(getContext(), Analytics.EVENT_UPLINK_SMS, Analytics.PAGE_PHONE_LOGIN);
            }
        });

        view.findViewById(AppResource.IdRes.tab_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onSwitchFragment(1);
                }
            }
        });

        ViewUtil.adjustForKeyboard(view.findViewById(AppResource.IdRes.main), loginButton);

        DXYProtocolView protocolView = (DXYProtocolView) view.findViewById(AppResource.IdRes.user_protocol_layout);
        // The initial checkbox state is read here so the login-enable rule has a value before the
        // user touches the box.
        protocolAccepted = protocolView.isProtocolAccepted();
        protocolView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                protocolAccepted = isChecked;
                boolean isValid = Validator.isValidPhone(phoneView.getPhone());
                // Uses the same rule as the phone watcher, so the order in which the phone and the
                // checkbox change does not matter.
                loginButton.setEnabled(isValid && protocolAccepted);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 102:
                // A cancelled or failed uplink result does nothing. No loading dialog was shown
                // for this route, so there is nothing to close.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                // Uplink login sends no code and no smsKey; the returned key goes in the
                // uplinkKey slot.
                String phone = data.getStringExtra("phone");
                String key = data.getStringExtra("key");

                // When the fragment is detached, getContext() is null and the login is skipped.
                if (getContext() != null) {
                    login(getContext(), phone, null, null, key);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here. The rethrown exception names the
        // context in its message.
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

        // Runs the captcha check for two API paths each time the activity is created, only while a
        // context is present.
        if (getContext() != null) {
            CaptchaChecker.checkCaptcha(getContext(), "/api/login/v2/phoneCode");
            CaptchaChecker.checkCaptcha(getContext(), "/api/login/v2/phone");
        }
    }

    /**
     * fm is taken once, so all three callbacks dismiss the dialog on the same FragmentManager. Each
     * callback returns before touching the dialog or views when getActivity() is null or isAdded()
     * is false.
     */
    private void login(Context context, String phone, String phoneCode, String smsKey, String uplinkKey) {
        final FragmentManager fm = getFragmentManager();
        String message = getString(AppResource.StringRes.sso_msg_login);
        LoadingDialogFragment.show(message, fm);

        // Each route passes null for the fields it does not use. The code route has no uplinkKey,
        // and the uplink route has no code and no smsKey.
        Map<String, String> data = LoginRequest.buildParams(phone, phoneCode, smsKey, uplinkKey);
        new LoginRequest(fm, context, data).execute(new LoginCallback<SSOUserBean>() {
            @Override
            public void onError() {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fm);
            }

            @Override
            public void onSuccess(SSOUserBean bean) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fm);
                // A null bean closes the dialog and shows nothing else.
                if (bean == null) {
                    return;
                }

                if (bean.success) {
                    // The user is saved before the activity is told the login succeeded.
                    SsoAccount.getInstance(context).saveUser(bean);
                    ((SSOLoginActivity)getActivity()).onLoginSuccess();
                } else {
                    // Error 133 with a non-empty ext opens SSORegSubmitActivity with request code
                    // 202 and passes the phone and ext. Every other failure shows the server's
                    // message.
                    if (bean.error == 133 && !TextUtils.isEmpty(bean.ext)) {
                        SSORegSubmitActivity.start(getActivity(), 202, 1, phone, bean.ext);
                    } else {
                        ToastUtil.showToast(context, bean.message);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fm);
            }
        });
    }

    private void sendPhoneCode(Context context, String phone) {
        // The countdown starts before the request goes out. onError, onCancel and an unsuccessful
        // bean cancel it, while a success leaves it running.
        phoneCodeView.startCountDown();

        final FragmentManager fm = getFragmentManager();
        // The dialog uses the "getting" message here rather than the login message used by login.
        String message = getString(AppResource.StringRes.sso_msg_getting);
        LoadingDialogFragment.show(message, fm);

        Map<String, String> data = SendCodeRequest.buildParams(phone);
        new SendCodeRequest(fm, context, data).execute(new LoginCallback<SSOBaseBean>() {
            @Override
            public void onError() {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fm);
                phoneCodeView.cancelCountDown();
            }

            @Override
            public void onSuccess(SSOBaseBean bean) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fm);
                if (bean == null) {
                    return;
                }

                if (bean.success) {
                    // On success the message field carries the key, not text for the user. A fixed
                    // confirmation string is shown instead.
                    smsKey = bean.message;
                    ToastUtil.showToast(context, AppResource.StringRes.sso_msg_send_code);
                } else {
                    ToastUtil.showToast(context, bean.message);
                    phoneCodeView.cancelCountDown();
                }
            }

            @Override
            public void onCancel() {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fm);
                phoneCodeView.cancelCountDown();
            }
        });
    }

    /**
     * Checks run in order: phone, code format, key, protocol. The first one that fails marks its
     * field or shows a toast and stops. For example, a valid phone and code typed before any code
     * was requested stop at the key check.
     */
    private void attemptLogin() {
        String phone = phoneView.getPhone();
        if (!Validator.isValidPhone(phone)) {
            phoneView.markInvalid();
            return;
        }

        String code = phoneCodeView.getPhoneCode();
        if (!Validator.isValidCode(code)) {
            phoneCodeView.markInvalid();
            return;
        }

        // smsKey is set only by a successful send. An empty key therefore means no code was
        // requested, or no request succeeded.
        if (TextUtils.isEmpty(smsKey)) {
            phoneCodeView.markInvalidWithMessage("验证码失效，请重新获取");
            return;
        }

        // The Done action on the code field bypasses the disabled login button, so the protocol is
        // checked here as well.
        if (!protocolAccepted) {
            ToastUtil.showToast(getContext(), "请同意用户协议");
            return;
        }

        if (getContext() != null) {
            login(getContext(), phone, code, smsKey, null);
        }
    }
}
