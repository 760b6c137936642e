/*
 * Signs a user in with WeChat. onCreate starts authorization, and the sticky SendAuth.Resp event
 * hands the code to requestAccessToken, which exchanges it for an access token and open id.
 * checkWechatUser then asks the server, through a signed request, whether that WeChat identity is
 * bound. If several accounts are bound, the account picker opens; if one is bound, loginWechatUser
 * logs it in; if none is bound, the registration screen opens. loginWechatUser saves the returned
 * user and either sets RESULT_OK or opens the completion screen when a temporary token comes back.
 * Results from the child screens arrive in onActivityResult, which forwards RESULT_OK and
 * finishes.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.api.AuthService;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.api.SSOServiceFactory;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.model.SSOWechatCheckBean;
import cn.sylatec.sso.v2.model.WechatOauthBean;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.SSOActivityUtils;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 1. 请求 openId accessToken
 * 2. 使用 openId accessToken 到服务器验证微信用户信息
 * 登录成功，账号绑定新增（要求跳转到 Activity 获取用户信息），账号已绑定（直接登录完成）
 */
public class SSOWeChatLoginActivity extends FragmentActivity {

    /**
     * 检查当前微信用户的绑定状态
     */
    private void checkWechatUser(final Context context, final WechatOauthBean oauthBean) {
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(AppResource.StringRes.sso_msg_loading), manager);

        // Both values are final because the direct-login branch passes them on to loginWechatUser
        // from inside the callback.
        final String signature = SsoUtils.getSignature(context);
        final String deviceType = SsoUtils.getDeviceType(context);

        Map<String, String> params = new HashMap<>();
        params.put("accessToken", oauthBean.accessToken);
        params.put("openId", oauthBean.openId);
        // The request is signed over the access token and open id. The same pair is sent again as
        // the call's arguments.
        AuthService service = RetrofitFactory.createSignedAuthService(context, params);
        Call<SSOWechatCheckBean> call = service.checkWechatBinding(oauthBean.accessToken, oauthBean.openId, signature, deviceType);
        call.enqueue(new Callback<SSOWechatCheckBean>() {
            @Override
            public void onResponse(Call<SSOWechatCheckBean> call, Response<SSOWechatCheckBean> response) {
                LoadingDialogFragment.dismiss(manager);
                if (response.isSuccessful()) {
                    SSOWechatCheckBean result = response.body();
                    if (result != null) {
                        if (result.success) {
                            // Example: exists with a non-empty multiBound opens the picker with
                            // request 603. exists with a null or empty multiBound logs in
                            // directly. exists=false opens registration with request 600.
                            if (result.exists) {
                                // 已绑定：多个账号时选择账号，否则直接登录
                                if (result.multiBound != null && !result.multiBound.isEmpty()) {
                                    SSOWechatSelectUserActivity.launch(SSOWeChatLoginActivity.this, 603,
                                            oauthBean.accessToken, oauthBean.openId, result.multiBound);
                                } else {
                                    loginWechatUser(context, oauthBean.accessToken, oauthBean.openId, signature,
                                            deviceType);
                                }
                            } else {
                                // 跳转到新注册页面
                                SSOWeChatRegActivity.launch(SSOWeChatLoginActivity.this, 600,
                                        oauthBean.accessToken, oauthBean.openId);
                            }
                            // Returning keeps this activity open so the child screen's result can
                            // come back through onActivityResult.
                            return;
                        } else {
                            ToastUtil.showToast(context, result.message);
                        }
                    } else {
                        ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                    }
                    // Both a server refusal and a null body finish without setting a result, so
                    // the caller sees RESULT_CANCELED.
                    finish();
                } else {
                    ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<SSOWechatCheckBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(manager);
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                finish();
            }
        });
    }

    /**
     * A non-2xx status, a null body or an empty accessToken finishes silently. Only a network
     * failure shows a toast.
     */
    private void requestAccessToken(final Context context, String code) {
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(AppResource.StringRes.sso_msg_loading), manager);
        SsoAccount account = SsoAccount.getInstance(context);
        Call<WechatOauthBean> call = SSOServiceFactory.getInstance().getWechatService()
                .exchangeWechatCode(account.userName, account.displayName, code);
        call.enqueue(new Callback<WechatOauthBean>() {
            @Override
            public void onResponse(Call<WechatOauthBean> call, Response<WechatOauthBean> response) {
                LoadingDialogFragment.dismiss(manager);
                if (response.isSuccessful()) {
                    WechatOauthBean result = response.body();
                    if (result != null && !TextUtils.isEmpty(result.accessToken)) {
                        checkWechatUser(context, result);
                        return;
                    }
                }
                finish();
            }

            @Override
            public void onFailure(Call<WechatOauthBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(manager);
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                finish();
            }
        });
    }

    /**
     * The caller passes signature and deviceType, so they are not read again here.
     */
    private void loginWechatUser(final Context context, String accessToken, String openId, String signature, String deviceType) {
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(AppResource.StringRes.sso_msg_loading), manager);
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("openId", openId);
        AuthService service = RetrofitFactory.createSignedAuthService(context, params);
        // A bound user with a single account is logged in through loginBoundWechat.
        Call<SSOUserBean> call = service.loginBoundWechat(accessToken, openId, signature, deviceType);
        call.enqueue(new Callback<SSOUserBean>() {
            @Override
            public void onResponse(Call<SSOUserBean> call, Response<SSOUserBean> response) {
                LoadingDialogFragment.dismiss(manager);
                if (response.isSuccessful()) {
                    SSOUserBean result = response.body();
                    if (result != null) {
                        if (result.success) {
                            // A non-empty tempToken means the login still needs the completion
                            // screen. The user is saved first, then SSOCompleteActivity opens with
                            // request 300 and this activity stays open for its result.
                            if (! TextUtils.isEmpty(result.tempToken)) {
                                SsoAccount.getInstance(context).saveUser(result);
                                SSOCompleteActivity.start(SSOWeChatLoginActivity.this, 300,
                                        result.tempToken);
                                return;
                            }
                            // With no temp token, saving the user completes the login and
                            // RESULT_OK is set before the finish below.
                            SsoAccount.getInstance(context).saveUser(result);
                            setResult(Activity.RESULT_OK);
                        } else {
                            ToastUtil.showToast(context, result.message);
                        }
                    } else {
                        // A 2xx response with no body shows the bind error instead of the network
                        // error.
                        ToastUtil.showToast(context, AppResource.StringRes.sso_oauth_bind_error);
                    }
                    finish();
                } else {
                    ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<SSOUserBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(manager);
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                finish();
            }
        });
    }

    /**
     * Request 600 is registration, 300 is completion and 603 is account selection. In each case
     * this activity finishes, and only a child's RESULT_OK is passed on. Other request codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 600:
            case 300:
            case 603:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat is initialized before the authorization request is sent.
        SSOActivityUtils.initWechat(this);

        SSOActivityUtils.requestWechatAuth(this);
        Analytics.trackEvent(this, Analytics.EVENT_WECHAT_LOGIN, Analytics.PAGE_SSO);
    }

    /**
     * Handles the same response codes as the bind flow, but an OK code starts the login chain. The
     * error branches finish without setting a result.
     */
    @Subscribe(sticky = true)
    public void onEvent(SendAuth.Resp resp) {
        int resultId = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resultId = AppResource.StringRes.sso_wx_errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resultId = AppResource.StringRes.sso_wx_errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_BAN:
                resultId = AppResource.StringRes.sso_wx_errcode_ban;
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 授权成功
                String code = resp.code;
                // An OK response without a code finishes silently, because resultId stays 0.
                if (! TextUtils.isEmpty(code)) {
                    // 回调通过，请求 accessToken
                    requestAccessToken(this, code);
                } else {
                    finish();
                }
                break;
            default:
                resultId = AppResource.StringRes.sso_wx_errcode_failed;
                break;
        }

        // Denied, cancelled, banned and failed responses close the activity after the error toast,
        // without setting a result.
        if (resultId != 0) {
            // 显示错误消息
            ToastUtil.showToast(this, resultId);
            finish();
        }

        // Removing the consumed response stops it from being handled again when onStart
        // re-registers.
        EventBus.getDefault().removeStickyEvent(resp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering for the first time delivers any sticky authorization response that is
        // already posted.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
