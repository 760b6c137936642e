/*
 * Runs the password-recovery step where the user types the SMS code sent to a phone number passed
 * in by the caller. The code is checked with the auth service together with the username and
 * device id. A non-empty token from a successful check opens the reset screen under request code
 * 404. The uplink-SMS screen is a second route, which returns a phone and key that are passed on
 * instead of a token. The resend button, the check and the uplink route are all wired up in
 * onCreate, and a RESULT_OK from the reset screen is handed back to this screen's own caller.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.api.login.LoginCallback;
import cn.sylatec.sso.v2.api.login.PasswordLoginRequest;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSOPasswordBean;
import cn.sylatec.sso.v2.model.SSOSmsBean;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.util.ViewUtil;
import cn.sylatec.sso.v2.widget.DXYLabelView;
import cn.sylatec.sso.v2.widget.DXYPhoneCodeView;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 输入手机收到的验证码（通过手机找回密码）
 */
public class SSOPwdPhoneActivity extends ToolbarBaseActivity {

  /**
   * Request code for the uplink-SMS screen; onActivityResult switches on it, so it must stay
   * distinct from 404, which is used for the reset screen.
   */
  private static final int REQUEST_CODE_UPLINK = 100;

  /**
   * Assigned in onCreate and touched by the network callbacks to stop the countdown, so every
   * request here assumes onCreate has already bound it.
   */
  private DXYPhoneCodeView phoneCodeView;
  /**
   * Read from the "username" extra; it may be null, because only the phone is required on entry.
   */
  private String userName;
  private String phone;

  /**
   * Starts the screen for a result so the caller learns whether the reset finished; the extra keys
   * must match the ones onCreate reads.
   */
  public static void start(Activity activity, int requestCode, String userName, String phone) {
    Intent intent = new Intent(activity, SSOPwdPhoneActivity.class);
    intent.putExtra("username", userName);
    intent.putExtra("phone", phone);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Asks the server to send a fresh code. The countdown starts before the request so the button is
   * blocked at once, and every failure, cancel or rejection cancels it so the user can ask again.
   * The loading dialog is dismissed first in each callback.
   */
  private void sendPasswordCheck(final Context context, String phone) {
    phoneCodeView.startCountDown();
    final FragmentManager manager = getSupportFragmentManager();
    LoadingDialogFragment.show(getString(R.string.sso_msg_loading), manager);
    Map<String, String> params = PasswordLoginRequest.buildParams(phone);
    new PasswordLoginRequest(manager, context, params).execute(new LoginCallback<SSOPasswordBean>() {
      @Override
      public void onSuccess(SSOPasswordBean response) {
        LoadingDialogFragment.dismiss(manager);
        // A null body is handled like a network error; an accepted request keeps the countdown
        // running and shows no message.
        if (response != null) {
          if (!response.success) {
            ToastUtil.showToast(context, response.message);
            phoneCodeView.cancelCountDown();
          }
        } else {
          ToastUtil.showToast(context, R.string.sso_error_network);
          phoneCodeView.cancelCountDown();
        }
      }

      @Override
      public void onError() {
        LoadingDialogFragment.dismiss(manager);
        ToastUtil.showToast(context, R.string.sso_error_network);
        phoneCodeView.cancelCountDown();
      }

      @Override
      public void onCancel() {
        LoadingDialogFragment.dismiss(manager);
        phoneCodeView.cancelCountDown();
      }
    });
  }

  /**
   * Sends the username, typed code and device id to checkPwdPhoneCode; the phone is not part of
   * the check and is only forwarded to the reset screen.
   */
  private void verifyPhoneCode(final Context context, final String userName, final String phone, String phoneCode) {
    final FragmentManager manager = getSupportFragmentManager();
    LoadingDialogFragment.show(getString(R.string.sso_msg_loading), manager);
    String deviceId = SsoUtils.getDeviceId(context);
    RetrofitFactory.createAuthService(context).checkPwdPhoneCode(userName, phoneCode, deviceId).enqueue(new retrofit2.Callback<SSOSmsBean>() {
      @Override
      public void onResponse(Call<SSOSmsBean> call, Response<SSOSmsBean> response) {
        LoadingDialogFragment.dismiss(manager);
        // A non-2xx response or an empty body falls through to the generic network toast below;
        // any parsed body returns early, whether it reports success or not.
        if (response.isSuccessful()) {
          SSOSmsBean smsBean = response.body();
          if (smsBean != null) {
            if (smsBean.success) {
              final String token = smsBean.token;
              // With an empty token no screen opens and no message is shown.
              if (!TextUtils.isEmpty(token)) {
                // Token route: the token is filled and the code is null, and the result comes back
                // under request code 404.
                SSOPwdResetActivity.start(SSOPwdPhoneActivity.this,
                    404, userName, phone, token, null);
              }
            } else {
              ToastUtil.showToast(context, smsBean.message);
            }
            return;
          }
        }
        ToastUtil.showToast(context, R.string.sso_error_network);
      }

      @Override
      public void onFailure(Call<SSOSmsBean> call, Throwable t) {
        LoadingDialogFragment.dismiss(manager);
        ToastUtil.showToast(context, R.string.sso_error_network);
      }
    });
  }


  /**
   * The code is validated locally first; an invalid code only marks the field, and no request is
   * sent.
   */
  private void submit() {
    String phoneCode = phoneCodeView.getPhoneCode();
    if (!Validator.isValidCode(phoneCode)) {
      phoneCodeView.markInvalid();
      return;
    }
    verifyPhoneCode(this, userName, phone, phoneCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The uplink result opens the reset screen with its key in the code slot and a null token. A
    // result from the reset screen closes this screen as well.
    switch (requestCode) {
      case REQUEST_CODE_UPLINK:
        if (resultCode == RESULT_OK) {
          // This local phone shadows the field and comes from the uplink screen's result.
          String phone = data.getStringExtra("phone");
          String key = data.getStringExtra("key");
          SSOPwdResetActivity.start(this, 404, userName, phone, null, key);
        }
        break;
      case 404:
        // The screen finishes whatever the reset screen returned, but RESULT_OK is passed up only
        // when the reset succeeded.
        if (resultCode == RESULT_OK) {
          setResult(RESULT_OK);
        }
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sso_activity_pwd_phone);

    userName =  getIntent().getStringExtra("username");
    phone = getIntent().getStringExtra("phone");
    // Without a phone the screen closes at once, before any view is bound.
    if (TextUtils.isEmpty(phone)) {
      finish();
      return;
    }

    DXYLabelView labelView = (DXYLabelView) findViewById(R.id.dxy_label_view);
    labelView.setColorText(phone);

    TextView tipView = (TextView) findViewById(R.id.error_tips);
    phoneCodeView = (DXYPhoneCodeView) findViewById(R.id.phone_code);
    // The countdown starts on entry, but no request is sent here; a new code is requested only
    // through the button listener below.
    phoneCodeView.startCountDown();
    phoneCodeView.setErrorTipView(tipView);
    phoneCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done action submits just like the OK button; returning true consumes the
        // event.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submit();
          return true;
        }
        return false;
      }
    });
    phoneCodeView.setOnButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendPasswordCheck(SSOPwdPhoneActivity.this, phone);
      }
    });

    final Button button = (Button) findViewById(R.id.btn_ok);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });

    TextView uplinkSmsView = (TextView) findViewById(R.id.uplink_sms);
    // The uplink link is enabled right away here, while the registration screen enables it only
    // after a code request.
    uplinkSmsView.setEnabled(true);
    uplinkSmsView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SSOUplinkSMSActivity.launch(SSOPwdPhoneActivity.this, REQUEST_CODE_UPLINK, phone);
        Analytics.trackEvent(SSOPwdPhoneActivity.this, Analytics.EVENT_UPLINK_SMS, Analytics.CATEGORY_SSO);
      }
    });

    ViewUtil.adjustForKeyboard(findViewById(R.id.main), button);
  }
}
