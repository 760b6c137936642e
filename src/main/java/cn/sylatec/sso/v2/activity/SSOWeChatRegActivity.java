/*
 * Handles a WeChat identity by offering either to register a new account or to bind an existing
 * one. It reads the access token and open id from the launch extras and fetches the WeChat
 * profile. It then puts the registration fragment or the bind fragment into the container,
 * choosing by SsoUtils.isRegisterFirst. onSwitchFragment, the BindSwitchListener callback, swaps
 * between the two. If the profile cannot be loaded, it shows a toast and finishes.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.api.SSOServiceFactory;
import cn.sylatec.sso.v2.dialog.WechatBindFragment;
import cn.sylatec.sso.v2.dialog.WechatRegFragment;
import cn.sylatec.sso.v2.model.WechatUserInfoBean;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSOWeChatRegActivity extends ToolbarBaseActivity implements BindSwitchListener {

    /**
     * Both values come from the launch extras and are passed to the profile request and to every
     * fragment created.
     */
    private String accessToken;
    private String openId;

    /**
     * Set from the response body, then handed to whichever fragment is shown.
     */
    private WechatUserInfoBean userInfo;

    public static void launch(Activity activity, int requestCode, String accessToken, String openId) {
        Intent intent = new Intent(activity, SSOWeChatRegActivity.class);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("openId", openId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The first fragment is shown only after the profile arrives. Example: if isRegisterFirst is
     * true, step 0 shows registration; otherwise step 1 shows binding.
     */
    private void loadUserInfo(final Context context) {
        Call<WechatUserInfoBean> call = SSOServiceFactory.getInstance().getWechatService()
                .getWechatUserInfo(accessToken, openId);
        call.enqueue(new Callback<WechatUserInfoBean>() {
            @Override
            public void onResponse(Call<WechatUserInfoBean> call, Response<WechatUserInfoBean> response) {
                if (response.isSuccessful()) {
                    userInfo = response.body();
                    // Any 2xx status counts as loaded, and its body is stored as the profile.
                    showFragment(SsoUtils.isRegisterFirst(context) ? 0 : 1);
                    return;
                }
                // Without the user info there is nothing to show.
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                finish();
            }

            @Override
            public void onFailure(Call<WechatUserInfoBean> call, Throwable t) {
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
                finish();
            }
        });
    }

    /**
     * Step 0 selects registration, and any other value selects binding. replace keeps a single
     * fragment in the container, and each switch builds a new instance.
     */
    private void showFragment(int step) {
        Fragment fragment;
        if (step == 0) {
            fragment = WechatRegFragment.newInstance(accessToken, openId, userInfo);
        } else {
            fragment = WechatBindFragment.newInstance(accessToken, openId, userInfo);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(AppResource.IdRes.container, fragment)
                .commit();
    }

    @Override
    public void onSwitchFragment(int step) {
        showFragment(step);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.LayoutRes.sso_activity_wechat);
        Intent intent = getIntent();
        accessToken = intent.getStringExtra("accessToken");
        openId = intent.getStringExtra("openId");
        // 获取微信账号信息，并跳转到相应的Fragment
        loadUserInfo(this);
    }
}
