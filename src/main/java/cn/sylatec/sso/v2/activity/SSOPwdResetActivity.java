/*
 * Finishes phone-based password recovery by sending a new password to the auth service's
 * resetPassword call. The call also carries the username, the device id, and either a token or a
 * code, all taken from the launch extras. The submit button is enabled only while the text passes
 * password validation, and submit checks it again. On success the screen sets RESULT_OK and
 * finishes, and the recovery screen that launched it relies on that result.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.text.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.widget.DXYLabelView;
import cn.sylatec.sso.v2.widget.DXYPasswordView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 输入新密码，完成密码重置（通过手机找回密码）
 */
public class SSOPwdResetActivity extends ToolbarBaseActivity {
  private DXYPasswordView passwordView;
  private Button submitButton;
  private String phone;
  private String userName;
  /**
   * Filled on the code-check route and null on the uplink route; code is the other way round, so
   * the server gets exactly one of the two.
   */
  private String token;
  private String code;

  /**
   * Any argument may be null; a null string extra is read back as null in onCreate.
   */
  public static void start(Activity activity, int requestCode, String username, String phone, String token, String code) {
    Intent intent = new Intent(activity, SSOPwdResetActivity.class);
    intent.putExtra("username", username);
    intent.putExtra("phone", phone);
    intent.putExtra("token", token);
    intent.putExtra("code", code);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * The password is sent twice, as the new value and as its confirmation, because the screen has
   * only one password field.
   */
  private void resetPassword(final Context context, String username, String password, String token, String code) {
    final FragmentManager manager = getSupportFragmentManager();
    LoadingDialogFragment.show(getString(R.string.sso_msg_resetpwd), manager);
    String deviceId = SsoUtils.getDeviceId(context);
    RetrofitFactory.createAuthService(context).resetPassword(username, token, code, password, password, deviceId)
        .enqueue(new retrofit2.Callback<SSOBaseBean>() {
          @Override
          public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
            LoadingDialogFragment.dismiss(manager);
            // An unsuccessful response or an empty body ends at the network toast; a parsed body
            // returns early in both of its branches.
            if (response.isSuccessful()) {
              SSOBaseBean baseBean = response.body();
              if (baseBean != null) {
                if (baseBean.success) {
                  ToastUtil.showToast(context, R.string.sso_msg_resetpwd_success);
                  // The caller reads only the result code; the empty Intent carries no data.
                  setResult(RESULT_OK, new Intent());
                  finish();
                } else {
                  ToastUtil.showToast(context, baseBean.message);
                }
                return;
              }
            }
            ToastUtil.showToast(context, R.string.sso_error_network);
          }

          @Override
          public void onFailure(Call<SSOBaseBean> call, Throwable t) {
            LoadingDialogFragment.dismiss(manager);
            ToastUtil.showToast(context, R.string.sso_error_network);
          }
        });
  }

  /**
   * Validation runs again here because the Done key reaches submit without going through the
   * button's enabled state.
   */
  private void submit() {
    String password = passwordView.getPassword();
    if (!Validator.isValidPassword(password)) {
      passwordView.markInvalid();
      return;
    }
    resetPassword(this, userName, password, token, code);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sso_activity_pwd_reset);
    userName = getIntent().getStringExtra("username");
    phone = getIntent().getStringExtra("phone");
    token = getIntent().getStringExtra("token");
    code = getIntent().getStringExtra("code");
    DXYLabelView labelView = (DXYLabelView) findViewById(R.id.dxy_label_view);
    labelView.setColorText(phone);
    passwordView = (DXYPasswordView) findViewById(R.id.password);
    passwordView.toggleVisibility();
    TextView tipView = (TextView) findViewById(R.id.error_tips);
    passwordView.setErrorTipGone(tipView, true);
    submitButton = (Button) findViewById(R.id.phone_step3_submit);
    passwordView.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // The button follows validation on every edit; before the first edit it keeps the state
        // the layout gives it.
        submitButton.setEnabled(Validator.isValidPassword(s.toString()));
      }
    });
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });

    passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submit();
          return true;
        }
        return false;
      }
    });

  }
}
