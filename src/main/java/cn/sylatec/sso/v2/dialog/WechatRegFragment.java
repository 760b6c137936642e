/*
 * Registers a new account from the WeChat accessToken and openId passed as arguments, with no
 * password step. A tap on the register button calls registerWechat, which sends a signed request
 * and saves the returned user on success. If the response carries a tempToken, SSOCompleteActivity
 * runs under request code 302. onActivityResult finishes the host only when that screen returns
 * RESULT_OK. Without a tempToken the host finishes with RESULT_OK at once. Failures close the
 * loading dialog, show a toast and keep this screen open.
 */
package cn.sylatec.sso.v2.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.activity.BindSwitchListener;
import cn.sylatec.sso.v2.activity.SSOCompleteActivity;
import cn.sylatec.sso.v2.activity.SSODXYServiceTermsActivity;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.model.WechatUserInfoBean;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.widget.DXYWechatUserView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a new account from a WeChat identity instead of binding to an existing one. The context
 * passed to onAttach(Context) must implement BindSwitchListener.
 */
public class WechatRegFragment extends Fragment {

    /**
     * Assigned in onAttach(Context). The tab tap passes index 1 to it.
     */
    private BindSwitchListener switchListener;
    private DXYWechatUserView wechatUserView;

    /**
     * Set only in onActivityCreated(Bundle) from the arguments, and passed straight to
     * registerWechat on each tap.
     */
    private String accessToken;
    private String openId;

    /**
     * Uses the same argument keys as WechatBindFragment; onActivityCreated(Bundle) reads them back.
     */
    public static WechatRegFragment newInstance(String accessToken, String openId, WechatUserInfoBean userBean) {
        WechatRegFragment fragment = new WechatRegFragment();
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("openId", openId);
        bundle.putParcelable("userBean", userBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResource.LayoutRes.sso_fragment_wechat_reg, container, false);
        wechatUserView = (DXYWechatUserView) view.findViewById(AppResource.IdRes.wechat_user);

        // The register button uses the same view id as the bind button in the bind layout.
        Button registerButton = (Button) view.findViewById(AppResource.IdRes.wechat_bind);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fields set in onActivityCreated(Bundle); before that they are null.
                if (getContext() != null) {
                    registerWechat(getContext(), accessToken, openId);
                }
            }
        });

        view.findViewById(AppResource.IdRes.tab_dxy_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    // Index 1 goes to the host, which decides which screen to show.
                    switchListener.onSwitchFragment(1);
                }
            }
        });
        view.findViewById(AppResource.IdRes.wechat_dxy_use_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service terms screen. Registration does not wait for it.
                SSODXYServiceTermsActivity.start(getContext());
            }
        });

        return view;
    }

    /**
     * 微信注册回调
     * 完善账号
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 302:
                // 302 comes from SSOCompleteActivity, started in registerWechat. Only RESULT_OK
                // finishes getActivity(); any other result leaves this screen open.
                if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement BindSwitchListener fails here, and the message names
            // the context.
            switchListener = (BindSwitchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BindSwitchListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the same three keys written by newInstance, and shows the profile in the view
        // assigned in onCreateView.
        Bundle args = getArguments();
        if (args != null) {
            accessToken = args.getString("accessToken");
            openId = args.getString("openId");
            WechatUserInfoBean userBean = args.getParcelable("userBean");
            wechatUserView.setUserInfo(userBean);
        }
    }

    private void registerWechat(Context context, String accessToken, String openId) {
        // Shows the loading message before the request. Every callback that passes the attach
        // check dismisses it.
        final FragmentManager fm = getFragmentManager();
        String message = getString(AppResource.StringRes.sso_msg_login);
        LoadingDialogFragment.show(message, fm);

        // Unlike the bind call, no device id is sent; only the app id and app key go with the
        // token and openId.
        String appId = SsoUtils.getAppId(context);
        String key = SsoUtils.getAppKey(context);

        // Only accessToken and openId are put in the map given to the signed service.
        Map<String, String> signedMap = new HashMap<>();
        signedMap.put("accessToken", accessToken);
        signedMap.put("openId", openId);

        RetrofitFactory.createSignedAuthService(context, signedMap)
                .registerWechatAccount(
                        accessToken,
                        openId,
                        key,
                        appId
                )
                .enqueue(new Callback<SSOUserBean>() {
                    @Override
                    public void onFailure(Call<SSOUserBean> call, Throwable t) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(fm);
                        // A transport failure shows the oauth bind error string rather than the
                        // network-error string used below.
                        ToastUtil.showToast(context, AppResource.StringRes.sso_oauth_bind_error);
                    }

                    @Override
                    public void onResponse(Call<SSOUserBean> call, Response<SSOUserBean> response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(fm);

                        // bean stays null for a non-2xx response or an empty body, and both fall
                        // through to the network-error toast. For example, an HTTP 500 shows the
                        // network error, while a 2xx response with success false shows
                        // bean.message.
                        SSOUserBean bean = null;
                        if (response.isSuccessful()) {
                            bean = response.body();
                            if (bean != null) {
                                // Either success branch saves the user first. With a tempToken the
                                // account must be completed, and the result arrives under 302.
                                // Without one, getActivity() finishes with RESULT_OK.
                                if (bean.success) {
                                    if (!TextUtils.isEmpty(bean.tempToken)) {
                                        SsoAccount.getInstance(context).saveUser(bean);
                                        SSOCompleteActivity.start(WechatRegFragment.this, 302, bean.tempToken);
                                        return;
                                    } else {
                                        SsoAccount.getInstance(context).saveUser(bean);
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                        return;
                                    }
                                }

                                // Reached only when the body is present and success is false, so
                                // the server's own message is shown.
                                ToastUtil.showToast(context, bean.message);
                                return;
                            }
                        }

                        ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                    }
                });
    }
}
