/*
 * Lets a user who arrives with a WeChat accessToken and openId attach them to an existing account
 * by signing in with an account and password. submitAccount validates the inputs, and
 * loginWithPassword signs in and saves the user. bindWechat then sends the signed bind request. If
 * the login returns a tempToken, SSOCompleteActivity runs first, and onActivityResult resumes the
 * bind under request code 301. Each request shows a loading dialog, and the callback that ends the
 * flow dismisses it. A successful bind sets RESULT_OK on the host and finishes it.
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
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.activity.BindSwitchListener;
import cn.sylatec.sso.v2.activity.SSOCompleteActivity;
import cn.sylatec.sso.v2.activity.SSODXYServiceTermsActivity;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.api.login.LoginCallback;
import cn.sylatec.sso.v2.api.login.LoginTask;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.model.WechatUserInfoBean;
import cn.sylatec.sso.v2.text.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.ViewUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.widget.DXYAccountView;
import cn.sylatec.sso.v2.widget.DXYPasswordView;
import cn.sylatec.sso.v2.widget.DXYWechatUserView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Links a WeChat identity (accessToken, openId) to an existing account. A password login runs
 * first, then the bind call. The context passed to onAttach(Context) must implement
 * BindSwitchListener.
 */
public class WechatBindFragment extends Fragment {

    /**
     * Assigned in onAttach(Context). The tab that switches screens passes index 0 to it.
     */
    private BindSwitchListener switchListener;
    private DXYAccountView accountView;
    private DXYPasswordView passwordView;
    private DXYWechatUserView wechatUserView;
    private Button bindButton;

    /**
     * Read from the arguments in onActivityCreated(Bundle). bindWechat uses them both right after
     * login and when 301 returns.
     */
    private String accessToken;
    private String openId;

    /**
     * These keys must match the ones read back in onActivityCreated(Bundle).
     */
    public static WechatBindFragment newInstance(String accessToken, String openId, WechatUserInfoBean userBean) {
        WechatBindFragment fragment = new WechatBindFragment();
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("openId", openId);
        // wechatUserView displays this profile once onActivityCreated(Bundle) reads it back.
        bundle.putParcelable("userBean", userBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResource.LayoutRes.sso_fragment_wechat_bind, container, false);
        wechatUserView = (DXYWechatUserView) view.findViewById(AppResource.IdRes.wechat_user);
        accountView = (DXYAccountView) view.findViewById(AppResource.IdRes.wechat_username);
        passwordView = (DXYPasswordView) view.findViewById(AppResource.IdRes.wechat_password);

        // The account and password fields share one error tip view.
        TextView errorTipsView = (TextView) view.findViewById(AppResource.IdRes.error_tips);
        accountView.setErrorTipView(errorTipsView);
        passwordView.setErrorTipView(errorTipsView);

        bindButton = (Button) view.findViewById(AppResource.IdRes.wechat_bind);
        passwordView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // Any password edit enables the bind button. Validation is left to submitAccount,
                // which runs on each tap.
                bindButton.setEnabled(true);
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAccount();
            }
        });
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Other actions return false and get default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAccount();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(AppResource.IdRes.tab_dxy_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    // Index 0 goes to the host, which decides which screen to show.
                    switchListener.onSwitchFragment(0);
                }
            }
        });
        view.findViewById(AppResource.IdRes.wechat_dxy_use_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service terms screen. It has no effect on the bind flow.
                SSODXYServiceTermsActivity.start(getContext());
            }
        });

        ViewUtil.adjustForKeyboard(view.findViewById(AppResource.IdRes.main), bindButton);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 301 comes from SSOCompleteActivity, started in loginWithPassword. Once the account is
            // completed, the bind proceeds with the stored token and openId; otherwise the loading
            // dialog left up by loginWithPassword is closed.
            case 301:
                if (resultCode != Activity.RESULT_OK) {
                    LoadingDialogFragment.dismiss(getFragmentManager());
                    break;
                }

                // The bind reuses accessToken and openId kept from the arguments, since the
                // completed account now exists.
                if (getContext() != null) {
                    bindWechat(getContext(), accessToken, openId);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement BindSwitchListener fails here, and the message names the
        // context.
        try {
            switchListener = (BindSwitchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BindSwitchListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // accessToken and openId stay null until this runs. wechatUserView must already be
        // assigned by onCreateView(LayoutInflater, ViewGroup, Bundle).
        Bundle args = getArguments();
        if (args != null) {
            accessToken = args.getString("accessToken");
            openId = args.getString("openId");
            WechatUserInfoBean userBean = args.getParcelable("userBean");
            // The profile is shown only when arguments exist, and the view assigned in
            // onCreateView must already be present.
            wechatUserView.setUserInfo(userBean);
        }
    }

    /**
     * On success the loading dialog is not dismissed here. bindWechat shows it again and its
     * callbacks dismiss it; the SSOCompleteActivity branch leaves it showing until that screen
     * returns.
     */
    private void loginWithPassword(Context context, String username, String password) {
        final FragmentManager fm = getFragmentManager();
        String message = getString(AppResource.StringRes.sso_msg_login);
        LoadingDialogFragment.show(message, fm);

        // The credentials are built into request parameters by LoginTask.
        Map<String, String> data = LoginTask.buildParams(username, password);
        new LoginTask(fm, context, data).execute(new LoginCallback<SSOUserBean>() {
            @Override
            public void onSuccess(SSOUserBean bean) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // A null bean is treated as a network failure: the dialog closes and a
                // network-error toast is shown.
                if (bean == null) {
                    LoadingDialogFragment.dismiss(fm);
                    ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                    return;
                }

                if (bean.success) {
                    // The user is saved before either branch, so it stays saved even if the
                    // completion screen is abandoned.
                    SsoAccount.getInstance(context).saveUser(bean);

                    if (!TextUtils.isEmpty(bean.tempToken)) { // account must be completed first
                        // The result comes back under 301 in onActivityResult, which either binds
                        // or closes the dialog.
                        SSOCompleteActivity.start(WechatBindFragment.this, 301, bean.tempToken);
                    } else {
                        bindWechat(context, accessToken, openId);
                    }
                } else {
                    LoadingDialogFragment.dismiss(fm);
                    // Both branches show the server's message, and error 1012 also records a
                    // login-check event for this page.
                    if (bean.error == 1012) {
                        ToastUtil.showToast(context, bean.message);
                        Analytics.trackEvent(context, Analytics.EVENT_LOGIN_CHECK, Analytics.PAGE_WECHAT_BIND);
                    } else {
                        ToastUtil.showToast(context, bean.message);
                    }
                }
            }

            @Override
            public void onError() {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(fm);
                // A network-error toast is shown only while the fragment is still attached.
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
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

    /**
     * The account is checked only for emptiness. The password must pass Validator.isValidPassword.
     * A failing field is marked and no request is sent.
     */
    private void submitAccount() {
        String account = accountView.getAccount();
        String password = passwordView.getPassword();

        if (TextUtils.isEmpty(account)) {
            accountView.markInvalid();
            return;
        }

        if (!Validator.isValidPassword(password)) {
            passwordView.markInvalid();
            return;
        }

        // A null context, as when detached, skips the login.
        if (getContext() != null) {
            loginWithPassword(getContext(), account, password);
        }
    }

    private void bindWechat(Context context, String accessToken, String openId) {
        final FragmentManager fm = getFragmentManager();
        String message = getString(AppResource.StringRes.sso_msg_login);
        // The dialog is shown again, even when loginWithPassword left one up. The callbacks below
        // dismiss it.
        LoadingDialogFragment.show(message, fm);

        // The device id, app id and app key are sent as call arguments, but are not put in the
        // signed map.
        String deviceId = SsoUtils.getDeviceId(context);
        String appId = SsoUtils.getAppId(context);
        String key = SsoUtils.getAppKey(context);

        // Only accessToken and openId go into the map given to the signed service.
        Map<String, String> signedMap = new HashMap<>();
        signedMap.put("accessToken", accessToken);
        signedMap.put("openId", openId);

        RetrofitFactory.createSignedAuthService(context, signedMap)
                .bindWechatAccount(
                        deviceId,
                        accessToken,
                        openId,
                        key,
                        appId
                )
                .enqueue(new Callback<SSOBaseBean>() {
                    @Override
                    public void onFailure(Call<SSOBaseBean> call, Throwable t) {
                        // Transport failures show the network-error toast after closing the
                        // dialog.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(fm);
                        ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                    }

                    @Override
                    public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(fm);

                        // A non-2xx response or an empty body shows the network error.
                        // Success returns RESULT_OK to getActivity() and finishes it.
                        if (response.isSuccessful()) {
                            SSOBaseBean bean = response.body();
                            if (bean == null) {
                                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                                return;
                            }

                            // When the bind call succeeds but bean.success is false, the server's
                            // message is shown and the screen stays open.
                            if (bean.success) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                ToastUtil.showToast(context, bean.message);
                            }
                        } else {
                            ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                        }
                    }
                });
    }
}
