/*
 * Links a WeChat account to the user who is already signed in. onCreate checks the login state and
 * starts WeChat authorization. The SDK's SendAuth.Resp reaches onEvent as a sticky EventBus event,
 * and this activity is registered only between onStart and onStop. A successful response passes
 * its code to bindWithCode, which exchanges it for an access token and open id; bindWechatAccount
 * then sends a signed bind request. Every outcome ends in finishBindSuccess or finishBindFailed,
 * which post a sticky SSOLoginEvent, set the matching activity result and finish.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Context;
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
import cn.sylatec.sso.v2.event.SSOLoginEvent;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.WechatOauthBean;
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

public class SSOWeChatBindActivity extends FragmentActivity {

    /**
     * The stored account's userName and displayName are sent along with the code. Only a body with
     * a non-empty accessToken continues to binding. A non-2xx status, a null body or an empty
     * token fails without a toast, while a network failure also shows the network toast.
     */
    private void bindWithCode(final Context context, String code) {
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
                    if (result != null && ! TextUtils.isEmpty(result.accessToken)) {
                        bindWechatAccount(context, result.accessToken, result.openId);
                        return;
                    }
                }
                finishBindFailed();
            }

            @Override
            public void onFailure(Call<WechatOauthBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(manager);
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                finishBindFailed();
            }
        });
    }

    /**
     * 登录成功返回的数据为 accessToken, openId
     * 使用 token, openId 绑定微信账号
     */
    private void bindWechatAccount(final Context context, String accessToken, String openId) {
        // Runs only after a successful code exchange, so accessToken is non-empty here.
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(AppResource.StringRes.sso_msg_login), manager);
        String uid = SsoUtils.getUserId(context);
        String deviceType = SsoUtils.getDeviceType(context);
        String signature = SsoUtils.getSignature(context);

        // The token and open id go both into this map for createSignedAuthService and into the
        // bindWechat arguments.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("openId", openId);
        AuthService service = RetrofitFactory.createSignedAuthService(context, params);

        Call<SSOBaseBean> call = service.bindWechat(uid, accessToken, openId, signature, deviceType);
        call.enqueue(new Callback<SSOBaseBean>() {
            @Override
            public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                LoadingDialogFragment.dismiss(manager);
                // Only a 2xx body with success=true counts as bound. success=false shows the
                // server's message first, and a non-2xx status or a null body fails silently.
                if (response.isSuccessful()) {
                    SSOBaseBean result = response.body();
                    if (result != null) {
                        if (result.success) {
                            // 绑定成功
                            finishBindSuccess();
                            return;
                        }
                        ToastUtil.showToast(context, result.message);
                    }
                }
                finishBindFailed();
            }

            @Override
            public void onFailure(Call<SSOBaseBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(manager);
                finishBindFailed();
            }
        });
    }

    private void finishBindSuccess() {
        // Because the event is sticky, a subscriber that registers after this activity has
        // finished still receives the outcome.
        EventBus.getDefault().postSticky(new SSOLoginEvent(Activity.RESULT_OK));
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void finishBindFailed() {
        EventBus.getDefault().postSticky(new SSOLoginEvent(Activity.RESULT_CANCELED));
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding needs a signed-in user id, so a logged-out user gets a toast and an immediate
        // failure.
        if (SsoUtils.isLoggedIn(this)) {
            SSOActivityUtils.initWechat(this);
            SSOActivityUtils.requestWechatAuth(this);
        } else {
            ToastUtil.showToast(this, "未登录");
            finishBindFailed();
        }
    }

    /**
     * Because the event is sticky, a response posted while this activity was stopped is delivered
     * when onStart registers it again.
     */
    @Subscribe(sticky = true)
    public void onEvent(SendAuth.Resp resp) {
        // Zero means no error toast. Error codes not listed below show a general failure.
        int resultId = 0;
        // Example: ERR_USER_CANCEL sets the cancel message, so the block below shows it and fails
        // the bind. ERR_OK leaves resultId at 0 and skips that block.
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
            // An OK response with an empty code fails without a toast, because resultId stays 0.
            case BaseResp.ErrCode.ERR_OK:
                // 授权成功
                String code = resp.code;
                if (! TextUtils.isEmpty(code)) {
                    bindWithCode(this, code);
                } else {
                    finishBindFailed();
                }
                break;
            default:
                resultId = AppResource.StringRes.sso_wx_errcode_failed;
                break;
        }

        if (resultId != 0) {
            // 显示错误消息
            ToastUtil.showToast(this, resultId);
            // 绑定失败
            finishBindFailed();
        }

        // Removing the consumed response stops it from being delivered again on the next
        // registration in onStart.
        EventBus.getDefault().removeStickyEvent(resp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering for the first time delivers any sticky response that is already posted.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
