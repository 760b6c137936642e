/*
 * Verifies a phone number by having the user send an SMS from the device. onCreate reads the phone
 * extra and calls requestUplinkSms; on success, showSendResult stores the server's destination
 * number and enables the send button. Tapping send opens the SMS app and sets hasClickedSend. From
 * then on, each onResume runs checkReceipt, which waits two seconds and asks the server whether
 * the message arrived. A positive answer returns RESULT_OK with the server message and phone;
 * anything else opens a retry dialog. onPause disposes the pending check, and hasClickedSend
 * survives recreation through the saved instance state.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.api.AuthService;
import cn.sylatec.sso.v2.api.RetrofitFactory;
import cn.sylatec.sso.v2.dialog.LoadingDialogFragment;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.util.SSOTextFormatter;
import cn.sylatec.sso.v2.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上行短信
 */

public class SSOUplinkSMSActivity extends ToolbarBaseActivity {

    /**
     * Taken from the "phone" extra. If it is empty, onCreate finishes at once. It is also the
     * argument to isReceivedCode and is echoed back in the result intent.
     */
    private String phoneNumber;
    /**
     * Null until getUplinkNumber succeeds, after which it holds that response's message. It
     * becomes the recipient in the smsto: URI.
     */
    private String smsNumber;

    /**
     * Prefilled as the SMS text in the composer and also passed to the formatter that builds the
     * tips.
     */
    private String smsBody = "acme";
    private TextView tipsView;
    private Button sendButton;
    /**
     * Once true, every onResume starts a receipt check. It is saved under "isClickButton" and
     * restored in onCreate.
     */
    private boolean hasClickedSend = false;
    /**
     * The pending receipt check; onPause disposes it and onResume starts a new one.
     */
    private Disposable receiptCheck;

    /**
     * On success the caller gets RESULT_OK with "key" and "phone" extras. Any path that only calls
     * finish leaves the default RESULT_CANCELED.
     */
    public static void launch(Activity activity, int requestCode, String phone) {
        Intent intent = new Intent(activity, SSOUplinkSMSActivity.class);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 请求上行短信接口
     */
    private void requestUplinkSms(final Context context, final String phone) {
        // Captured so the callback dismisses the dialog through the same manager that showed it.
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.show(getString(AppResource.StringRes.sso_msg_loading), manager);
        AuthService authService = RetrofitFactory.createAuthService(context);

        Call<SSOBaseBean> call = authService.getUplinkNumber(phone);
        call.enqueue(new Callback<SSOBaseBean>() {
            @Override
            public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                LoadingDialogFragment.dismiss(manager);

                // With a 2xx status and a body, success=true means message is the number to text,
                // and success=false shows message as the error. A non-2xx status or a null body
                // falls through to the generic network toast.
                if (response.isSuccessful()) {
                    SSOBaseBean result = response.body();
                    if (result != null) {
                        if (result.success) {
                            smsNumber = result.message;
                            showSendResult(smsNumber);
                        } else {
                            ToastUtil.showToast(context, result.message);
                        }
                        return;
                    }
                }

                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
            }

            @Override
            public void onFailure(Call<SSOBaseBean> call, Throwable t) {
                LoadingDialogFragment.dismiss(manager);
                ToastUtil.showToast(context, AppResource.StringRes.sso_error_network);
            }
        });
    }

    /**
     * Same as launch, but the result goes to the fragment's onActivityResult.
     */
    public static void launchFromFragment(Fragment fragment, int requestCode, String phone) {
        Intent intent = new Intent(fragment.getContext(), SSOUplinkSMSActivity.class);
        intent.putExtra("phone", phone);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The tips combine the user's phone, the SMS body and the destination number, so this runs
     * only after smsNumber is known.
     */
    private void showSendResult(String smsNumber) {
        sendButton.setEnabled(true);
        tipsView.setText(SSOTextFormatter.format(this,
                phoneNumber, smsBody, smsNumber));
    }

    // 延时两秒后检查上行短信是否已被接收
    private void checkReceipt() {
        final FragmentManager manager = getSupportFragmentManager();
        LoadingDialogFragment.showDismissable(getString(AppResource.StringRes.sso_msg_uplink), manager, true);

        final AuthService authService = RetrofitFactory.createAuthService(this);
        // The timer emits once after two seconds, and flatMap replaces that tick with the
        // isReceivedCode request. observeOn delivers every callback on the main thread, where
        // dialogs, setResult and finish must run.
        Observable.timer(2, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<SSOBaseBean>>() {
                    @Override
                    public ObservableSource<SSOBaseBean> apply(Long aLong) {
                        return authService.isReceivedCode(phoneNumber);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SSOBaseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each new check overwrites this reference, so onPause always cancels the
                        // most recent check.
                        receiptCheck = d;
                    }

                    @Override
                    public void onNext(SSOBaseBean value) {
                        onResult(value);
                    }

                    public void onResult(SSOBaseBean value) {
                        LoadingDialogFragment.dismiss(manager);
                        // A null value or success=false counts as "not yet received" and leads to
                        // the retry dialog, the same as a network error.
                        if (value != null && value.success) {
                            // 1. 上行成功
                            Intent data = new Intent();
                            // The server's message is returned to the caller under "key",
                            // alongside the verified phone.
                            data.putExtra("key", value.message);
                            data.putExtra("phone", phoneNumber);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            // 2. 判断失败，显示失败弹窗
                            showRetryDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, including a network failure, gets the same retry dialog as a
                        // negative answer.
                        LoadingDialogFragment.dismiss(manager);
                        showRetryDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showRetryDialog() {
        // No dialog is built once the activity is finishing, because a check may still complete
        // after finish has been called.
        if (isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so the user must choose. Retry starts a fresh two-second
        // check, and cancel finishes with the default RESULT_CANCELED.
        new AlertDialog.Builder(this, AppResource.SSOStyleResources.SSOAlertTheme)
                .setTitle(AppResource.StringRes.sso_uplink_title)
                .setMessage(AppResource.StringRes.sso_uplink_message)
                .setPositiveButton(AppResource.StringRes.sso_btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkReceipt();
                    }
                })
                .setNegativeButton(AppResource.StringRes.sso_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.LayoutRes.sso_activity_uplink_sms);

        phoneNumber = getIntent().getStringExtra("phone");
        // The tap flag is restored before the empty-phone check, so a recreated activity that had
        // sent the SMS resumes polling.
        if (savedInstanceState != null) {
            hasClickedSend = savedInstanceState.getBoolean("isClickButton", false);
        }
        // Without a phone number there is nothing to verify. The activity closes with no result
        // set.
        if (TextUtils.isEmpty(phoneNumber)) {
            finish();
            return;
        }
        tipsView = (TextView) findViewById(AppResource.IdRes.sso_uplink_notify_tips);
        sendButton = (Button) findViewById(AppResource.IdRes.sso_uplink_notify_send_sms);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the launch attempt, so even when no SMS app is found, the
                // next onResume still runs a check.
                hasClickedSend = true;
                try {
                    // smsto: sets the recipient and the sms_body extra prefills the text, so the
                    // user only has to press send.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("smsto:" + smsNumber));
                    sendIntent.putExtra("sms_body", smsBody);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showToast(SSOUplinkSMSActivity.this, AppResource.StringRes.sso_dxy_phone_uplink_error_sms_app_not_found);
                }
            }
        });

        //请求短信接口
        requestUplinkSms(this, phoneNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaving for the SMS app pauses this activity, so coming back triggers exactly one new
        // check here.
        if (hasClickedSend) {
            checkReceipt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing cancels a waiting timer or an in-flight request, so no callback reaches a
        // paused screen. Disposing an already disposed check again does nothing.
        if (receiptCheck != null) {
            receiptCheck.dispose();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putBoolean("isClickButton", hasClickedSend);
    }
}
