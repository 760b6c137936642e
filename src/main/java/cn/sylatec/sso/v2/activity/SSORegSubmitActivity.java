/*
 * Completes registration. It reads the phone and key from the launch extras, takes a password, and
 * calls RegisterApi.register. A successful response is stored through SsoAccount.saveRegLogin, and
 * then the screen sets RESULT_OK and finishes, which lets the registration screen finish too. The
 * "from" extra only chooses the label text.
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
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.api.RegisterApi;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSORegBean;
import cn.sylatec.sso.v2.text.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.widget.DXYLabelView;
import cn.sylatec.sso.v2.widget.DXYPasswordView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 输入密码，完成注册
 */
public class SSORegSubmitActivity extends ToolbarBaseActivity {
  private DXYPasswordView passwordView;
  private Button submitButton;
  private String phone;
  /**
   * The key from the verify or uplink step; register sends it together with the phone to tie the
   * password to the checked number.
   */
  private String key;

  /**
   * From value 1 selects the login tips and any other value selects the registration tips; the
   * registration screen passes 2.
   */
  public static void start(Activity activity, int requestCode, int from, String phone, String key) {
    Intent intent = new Intent(activity, SSORegSubmitActivity.class);
    intent.putExtra("from", from);
    intent.putExtra("phone", phone);
    intent.putExtra("key", key);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Uses the phone and key fields read in onCreate, so it must only run after creation.
   */
  private void register(final Context context, String password) {
    final FragmentManager manager = getSupportFragmentManager();
    LoadingDialogFragment.show(context.getString(R.string.sso_msg_registering), manager);
    RegisterApi.register(context, phone, key, password).enqueue(new retrofit2.Callback<SSORegBean>() {
      @Override
      public void onResponse(Call<SSORegBean> call, Response<SSORegBean> response) {
        LoadingDialogFragment.dismiss(manager);
        if (response.isSuccessful()) {
          SSORegBean regBean = response.body();
          if (regBean != null) {
            // Only a successful response stores the account and closes the screen; a rejection
            // shows the server message and keeps the screen open for another try.
            if (regBean.success) {
              SsoAccount.getInstance(context).saveRegLogin(regBean);
              setResult(RESULT_OK);
              finish();
            } else {
              ToastUtil.showToast(context, regBean.message);
            }
            return;
          }
        }
        ToastUtil.showToast(context, R.string.sso_error_network);
      }


      @Override
      public void onFailure(Call<SSORegBean> call, Throwable t) {
        LoadingDialogFragment.dismiss(manager);
        ToastUtil.showToast(context, R.string.sso_error_network);
      }
    });
  }

  private void submit() {
    String password = passwordView.getPassword();
    if (!Validator.isValidPassword(password)) {
      passwordView.markInvalid();
      return;
    }
    // The analytics event is logged once the request is enqueued, before its outcome is known.
    register(this, password);
    Analytics.trackEvent(this, Analytics.EVENT_REG_SUBMIT, Analytics.CATEGORY_SSO);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sso_activity_reg_submit);
    // A missing extra defaults to 1, the login variant of the tips text.
    int from = getIntent().getIntExtra("from", 1);
    phone = getIntent().getStringExtra("phone");
    key = getIntent().getStringExtra("key");
    DXYLabelView labelView = (DXYLabelView) findViewById(R.id.dxy_label_view);
    // For example, from 2 with a given phone shows the registration tips formatted with that
    // phone.
    labelView.setDescriptionRes(from == 1 ? R.string.sso_reg_phone_tips_login : R.string.sso_reg_phone_tips_reg, phone);
    passwordView = (DXYPasswordView) findViewById(R.id.password);
    passwordView.toggleVisibility();
    TextView tipView = (TextView) findViewById(R.id.error_tips);
    passwordView.setErrorTipGone(tipView, true);
    submitButton = (Button) findViewById(R.id.phone_step3_submit);
    passwordView.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // The submit button follows password validation on every edit; submit still validates
        // because the Done key bypasses the button.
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
