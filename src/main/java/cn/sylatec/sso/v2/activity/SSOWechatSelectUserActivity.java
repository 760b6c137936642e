/*
 * Shows the accounts tied to one WeChat login, lets the user pick one, and logs in with that
 * account's username and ticket. launch preselects an account and passes the list, the WeChat
 * access token and the openId as extras. onCreate reads them back, fills the list, and fetches the
 * WeChat nickname for the label in the background. The next button calls loginWithWechat, which
 * saves the returned user and either finishes with RESULT_OK or, when a temp token comes back,
 * opens the completion screen with request code 304 and passes its result on in onActivityResult.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.adapter.UserAdapter;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.api.SSOServiceFactory;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSODXYUserBean;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.model.WechatUserInfoBean;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.widget.DXYLabelView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微信号选择用户界面
 */

public class SSOWechatSelectUserActivity extends ToolbarBaseActivity {
    /**
     * getSelectedUser on this adapter decides which account the next button logs in with.
     */
    private UserAdapter userAdapter;
    private DXYLabelView nicknameLabel;
    /**
     * accessToken and openId come from launch's extras and are only used by loadWechatUserInfo.
     */
    private String accessToken;
    private String openId;

    public static void launch(Activity activity, int requestCode, String accessToken, String openId, ArrayList<SSODXYUserBean> userList) {
        Intent intent = new Intent(activity, SSOWechatSelectUserActivity.class);
        if (userList != null) {
            for (SSODXYUserBean bean : userList) {
                // Only the first account flagged mostActive is marked selected, because the break
                // stops the scan. With accounts [A, B(mostActive), C(mostActive)], only B starts
                // selected. The flag is set on the beans before they are put into the intent.
                if (bean.mostActive) {
                    bean.selected = true;
                    break;
                }
            }
        }
        // The keys "userList", "accessToken" and "openId" must match the ones onCreate reads.
        intent.putParcelableArrayListExtra("userList", userList);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("openId", openId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void loadWechatUserInfo(final Context context) {
        Call<WechatUserInfoBean> call = SSOServiceFactory.getInstance().getWechatService().getWechatUserInfo(accessToken, openId);
        call.enqueue(new Callback<WechatUserInfoBean>() {
            @Override
            public void onResponse(Call<WechatUserInfoBean> call, Response<WechatUserInfoBean> response) {
                // A failed HTTP status or a null body leaves the label at the empty text set in
                // onCreate. A network failure does the same, since onFailure does nothing.
                if (!response.isSuccessful()) {
                    return;
                }
                WechatUserInfoBean body = response.body();
                if (body != null) {
                    nicknameLabel.setColorText(body.nickname);
                }
            }

            @Override
            public void onFailure(Call<WechatUserInfoBean> call, Throwable t) {

            }
        });
    }

    private void loginWithWechat(final Context context, String passport, String ticket) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The loading dialog is shown before the request, and each callback dismisses it before
        // doing anything else.
        LoadingDialogFragment.show(getString(R.string.sso_msg_loading), fragmentManager);
        String deviceId = SsoUtils.getDeviceId(context);
        String appSign = SsoUtils.getSignature(context);
        // The selected account's username is sent as the passport, together with its ticket, the
        // device id and the app signature.
        Call<SSOUserBean> call = RetrofitFactory.createAuthService(context).wechatLogin(passport, ticket, deviceId, appSign);
        call.enqueue(new Callback<SSOUserBean>() {
            @Override
            public void onResponse(Call<SSOUserBean> call, Response<SSOUserBean> response) {
                LoadingDialogFragment.dismiss(fragmentManager);

                if (!response.isSuccessful()) {
                    ToastUtil.showToast(context, R.string.sso_error_network);
                } else {
                    SSOUserBean body = response.body();
                    if (body != null) {
                        if (body.success) {
                            // A non-empty temp token means the profile must still be completed.
                            // The user is saved, SSOCompleteActivity is started with request code
                            // 304, and the return skips finish so this screen stays open for that
                            // result.
                            if (!TextUtils.isEmpty(body.tempToken)) {
                                SsoAccount.getInstance(context).saveUser(body);
                                SSOCompleteActivity.start(SSOWechatSelectUserActivity.this,
                                        304, body.tempToken);
                                return;
                            }
                            SsoAccount.getInstance(context).saveUser(body);
                            // Only this branch sets RESULT_OK directly. Server-reported failures
                            // and empty bodies show a toast and then fall through to finish, which
                            // leaves the caller's default result.
                            setResult(RESULT_OK);
                        } else {
                            ToastUtil.showToast(context, body.message);
                        }
                    } else {
                        ToastUtil.showToast(context, R.string.sso_error_network);
                    }
                }
                finish();
            }

            @Override
            public void onFailure(Call<SSOUserBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(fragmentManager);
                ToastUtil.showToast(context, R.string.sso_error_network);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 304 matches the request code used to start SSOCompleteActivity. Its RESULT_OK is
            // passed on to this activity's caller, and the screen finishes whatever the outcome.
            case 304:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ToolbarBaseActivity places this layout under its toolbar, so the call must come after
        // super.onCreate.
        setContentView(R.layout.sso_activity_wechat_select_user);

        ArrayList<SSODXYUserBean> userBeans = getIntent().getParcelableArrayListExtra("userList");

        accessToken = getIntent().getStringExtra("accessToken");
        openId = getIntent().getStringExtra("openId");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        nicknameLabel = (DXYLabelView) findViewById(R.id.label);
        // The label is cleared first so it stays blank until loadWechatUserInfo returns a
        // nickname.
        nicknameLabel.setColorText("");

        userAdapter = new UserAdapter(userBeans);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(userAdapter);

        findViewById(R.id.phone_step2_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSODXYUserBean selectedUser = userAdapter.getSelectedUser();
                // With no account selected, no login request is sent and a toast asks the user to
                // choose one.
                if (selectedUser != null) {
                    loginWithWechat(SSOWechatSelectUserActivity.this, selectedUser.username, selectedUser.ticket);
                } else {
                    ToastUtil.showToast(SSOWechatSelectUserActivity.this, "请选择");
                }

            }
        });

        loadWechatUserInfo(this);
    }
}
