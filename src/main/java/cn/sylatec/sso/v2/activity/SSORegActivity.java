/*
 * Runs the first step of registration. It collects a phone number and an SMS code, requires the
 * user-protocol checkbox, and checks the code with RegisterApi.verifyCode using the key from the
 * code-send response. On success it opens the password screen with the phone and the key returned
 * by the check. The uplink-SMS route can supply the phone and key instead. Two fields carry state
 * between the listeners and the network callbacks: requestKey, set by a successful send, and
 * protocolAccepted, which mirrors the checkbox and gates both the next button and submit.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.CaptchaChecker;
import cn.sylatec.sso.v2.api.RegisterApi;
import cn.sylatec.sso.v2.api.login.LoginCallback;
import cn.sylatec.sso.v2.api.login.PhoneCodeRequest;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.text.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.Analytics;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.util.Validator;
import cn.sylatec.sso.v2.widget.DXYPhoneCodeView;
import cn.sylatec.sso.v2.widget.DXYPhoneView;
import cn.sylatec.sso.v2.widget.DXYProtocolView;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 输入手机号，获取并填写短信验证码，
 * 验证通过后进入设置密码页。
 */
public class SSORegActivity extends ToolbarBaseActivity {
  /**
   * Request code for the uplink screen; it must differ from 200 and 201, which onActivityResult
   * uses for the password screen.
   */
  private static final int REQUEST_CODE_UPLINK = 101;

  private DXYPhoneView phoneView;
  private DXYPhoneCodeView phoneCodeView;
  private TextView errorTipView;
  private Button nextButton;
  private TextView uplinkSmsView;

  /**
   * Holds the key from the last successful code-send response and is passed to verifyRegCode; it
   * stays null until such a response arrives.
   */
  private String requestKey;
  /**
   * Read from the protocol view once in onCreate, then kept in step by its checked-change
   * listener.
   */
  private boolean protocolAccepted;

  /**
   * Requests a registration code for the given phone. The countdown starts before the request and
   * is cancelled on rejection, a null body, an error or a cancel, so the user can try again.
   */
  private void sendRegCode(final Context context, String phone) {
    phoneCodeView.startCountDown();
    final FragmentManager manager = getSupportFragmentManager();
    LoadingDialogFragment.show(getString(R.string.sso_msg_getting), manager);
    Map<String, String> params = PhoneCodeRequest.buildParams(phone);
    new PhoneCodeRequest(manager, context, params).execute(

        new LoginCallback<SSOBaseBean>() {
          @Override
          public void onSuccess(SSOBaseBean response) {
            LoadingDialogFragment.dismiss(manager);
            if (response != null) {
              if (response.success) {
                // The key arrives in the response's message field rather than a field of its own.
                String key = response.message;
                if (TextUtils.isEmpty(key)) {
                  ToastUtil.showToast(context, R.string.sso_api_error_124);
                  return;
                }
                requestKey = key;
                ToastUtil.showToast(context, R.string.sso_msg_send_code);
              } else {
                // Error 1012 also records an analytics event before the server message is shown.
                if (response.error == 1012) {
                  Analytics.trackEvent(context, Analytics.EVENT_REG_CODE_ERROR, Analytics.CATEGORY_SSO);
                }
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
        }
    );
  }


  /**
   * Checks the typed code together with the key from the send step. On success the response
   * message becomes the key for the password screen, which is started with request code 201 and
   * from value 2.
   */
  private void verifyRegCode(final Context context, final String phone, final String phoneCode, final String key) {
    final FragmentManager manager = getSupportFragmentManager();
    LoadingDialogFragment.show(getString(R.string.sso_msg_loading), manager);
    RegisterApi.verifyCode(context, phone, phoneCode, key).enqueue(new retrofit2.Callback<SSOBaseBean>() {
      @Override
      public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
        LoadingDialogFragment.dismiss(manager);
        if (response.isSuccessful()) {
          SSOBaseBean baseBean = response.body();
          if (baseBean != null) {
            if (baseBean.success) {
              // From value 2 makes the password screen show its registration tips instead of the
              // login tips it uses for 1.
              SSORegSubmitActivity.start(SSORegActivity.this, 201, 2, phone, baseBean.message);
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
   * Checks run in order: phone, then code, then the protocol, and the first failure stops
   * submission. The analytics event is logged once the request is enqueued, not when it succeeds.
   */
  private void submit() {
    String phone = phoneView.getPhone();
    if (!Validator.isValidPhone(phone)) {
      phoneView.markInvalid();
      return;
    }
    String phoneCode = phoneCodeView.getPhoneCode();
    if (!Validator.isValidCode(phoneCode)) {
      phoneCodeView.markInvalid();
      return;
    }
    if (!protocolAccepted) {
      ToastUtil.showToast(this, "请同意用户协议");
      return;
    }
    verifyRegCode(this, phone, phoneCode, requestKey);
    Analytics.trackEvent(this, Analytics.EVENT_REG_NEXT, Analytics.CATEGORY_SSO);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both submit routes, 201 after the code check and 200 after uplink, finish this screen with
    // RESULT_OK once the submit screen registered; backing out of it returns here.
    switch (requestCode) {
      // Uplink route: the returned phone and key go straight to the password screen under request
      // code 200, skipping verifyRegCode.
      case REQUEST_CODE_UPLINK:
        if (resultCode == RESULT_OK) {
          String phone = data.getStringExtra("phone");
          String key = data.getStringExtra("key");
          SSORegSubmitActivity.start(SSORegActivity.this, 200, 2, phone, key);
        }
        break;
      case 201:
      case 200:
        if (resultCode == RESULT_OK) {
          setResult(RESULT_OK);
          finish();
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sso_activity_reg);

    phoneView = (DXYPhoneView) findViewById(R.id.phone);
    phoneCodeView = (DXYPhoneCodeView) findViewById(R.id.phone_code);
    errorTipView = (TextView) findViewById(R.id.error_tips);
    nextButton = (Button) findViewById(R.id.next_btn);
    uplinkSmsView = (TextView) findViewById(R.id.uplink_sms);

    // The captcha check is given this step's API path and runs before any listener is attached.
    CaptchaChecker.checkCaptcha(this, "/api/reg2/phone/s1");

    // The phone and code fields share one tip view, so their error messages appear in the same
    // place.
    phoneView.setErrorTipView(errorTipView);
    phoneCodeView.setErrorTipView(errorTipView);

    phoneView.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        String phone = phoneView.getPhone();
        // A valid phone alone enables the code button; the next button also needs the protocol
        // accepted, and the code itself is checked only in submit.
        boolean enabled = Validator.isValidPhone(phone);
        phoneCodeView.setCodeButtonEnabled(enabled);
        nextButton.setEnabled(enabled && protocolAccepted);
      }
    });
    phoneCodeView.setOnButtonClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String phone = phoneView.getPhone();
            if (Validator.isValidPhone(phone)) {
              sendRegCode(SSORegActivity.this, phone);
              // The uplink link is enabled after a code request with a valid phone, whatever that
              // request returns; its click handler validates the phone again.
              uplinkSmsView.setEnabled(true);
            } else {
              phoneView.markInvalid();
            }
          }
        }
    );

    nextButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            submit();
          }
        }
    );

    phoneCodeView.setOnEditorActionListener(
        new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
              submit();
              return true;
            }
            return false;
          }
        }
    );
    uplinkSmsView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String phone = phoneView.getPhone();
        if (Validator.isValidPhone(phone)) {
          SSOUplinkSMSActivity.launch(SSORegActivity.this, REQUEST_CODE_UPLINK, phone);
          Analytics.trackEvent(SSORegActivity.this, Analytics.EVENT_UPLINK_SMS, Analytics.CATEGORY_SSO);
        } else {
          phoneView.markInvalid();
        }
      }
    });

    DXYProtocolView protocolView = (DXYProtocolView) findViewById(R.id.user_protocol_layout);
    protocolAccepted = protocolView.isProtocolAccepted();
    protocolView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same expression as in the text watcher is recomputed here, so the next button stays
        // consistent whichever of the two inputs changes last.
        protocolAccepted = isChecked;
        String phone = phoneView.getPhone();
        boolean enabled = Validator.isValidPhone(phone);
        nextButton.setEnabled(enabled && protocolAccepted);
      }
    });
  }
}
