/*
 * A code input with a button for requesting a verification code. A 60-second countdown disables
 * the button and shows the seconds left. Button clicks go to the listener from
 * setOnButtonClickListener, and callers start the countdown themselves with startCountDown. The
 * counting flag blocks setCodeButtonEnabled while the timer runs. onFinish and cancelCountDown
 * reset the label and enable the button again. Focus loss on the input checks the code with
 * Validator.isValidCode, markInvalid and markInvalidWithMessage force the optional tip on, and the
 * timer is cancelled on detach.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.util.Validator;

/**
 * <p>
 * Composed of one error tip view, one edit text and one text view to show
 * available actions to users. Error tip view is optional.
 * </p>
 */
public class DXYPhoneCodeView extends FrameLayout {

    private TextView codeButton;
    private EditText codeInput;
    private TextView errorTipView;

    private boolean counting;
    private boolean errorGone = false;
    private CodeCountDownTimer countDownTimer;
    private View.OnClickListener buttonClickListener;

    /**
     * onTick shows whole seconds through integer division. For example, 59,400 ms left shows 59.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resetCodeButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setText(
                    getContext().getString(AppResource.StringRes.sso_retry_after_seconds,
                            millisUntilFinished / 1000));
        }
    }

    public DXYPhoneCodeView(Context context) {
        this(context, null);
    }

    public DXYPhoneCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DXYPhoneCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, AppResource.LayoutRes.sso_custom_view_phone_code, this);

        codeInput = (EditText) findViewById(AppResource.IdRes.custom_code);
        codeButton = (TextView) findViewById(AppResource.IdRes.custom_code_btn);

        // This fixed inner listener forwards to buttonClickListener, so the outside listener can
        // be set or replaced at any time. Clicks with none set are ignored.
        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
            }
        });

        codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Focus loss on the input, not on this layout, triggers validation. A failure
                    // shows the tip and activates the input for state-list styling.
                    boolean valid = Validator.isValidCode(getPhoneCode());
                    showError(!valid);
                    codeInput.setActivated(!valid);
                }
            }
        });
    }

    private void showError(boolean showError) {
        Resources res = getResources();
        // The default notice is read from resources on each call. markInvalidWithMessage skips it
        // and passes its own text.
        String invalidNotice = res.getString(AppResource.StringRes.sso_tip_error_code);
        showErrorMessage(showError, invalidNotice);
    }

    private void showErrorMessage(boolean showError, String invalidNotice) {
        if (errorTipView != null) {
            if (showError) {
                errorTipView.setVisibility(VISIBLE);
                errorTipView.setText(invalidNotice);
            } else {
                // errorGone picks GONE, which frees layout space, or INVISIBLE, which keeps it.
                errorTipView.setVisibility(errorGone ? GONE : INVISIBLE);
            }
        }
    }

    private void resetCodeButton() {
        codeButton.setEnabled(true);
        // Clearing counting lets setCodeButtonEnabled change the button again.
        counting = false;
        codeButton.setText(getContext().getString(AppResource.StringRes.sso_retry_code));
    }

    /**
     * 用于数据校验失败之后的再编辑
     */
    public void markInvalid() {
        showError(true);
        codeInput.setActivated(true);
    }

    /**
     * 设置错误提示 View
     *
     * @param errorTipView 错误提示 View
     * @param gone         是否需要隐藏错误提示
     */
    public void setErrorTipGone(TextView errorTipView, boolean gone) {
        this.errorTipView = errorTipView;
        this.errorGone = gone;
    }

    public void markInvalidWithMessage(String invalidNotice) {
        showErrorMessage(true, invalidNotice);
        codeInput.setActivated(true);
    }

    public void startCountDown() {
        counting = true;
        codeButton.setEnabled(false);
        // 60,000 ms in total, ticking every 1,000 ms. The first tick comes right after start.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);
        countDownTimer.start();
    }

    public void cancelCountDown() {
        // The null check lets this run before any countdown has started. The button is enabled and
        // relabelled either way.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        resetCodeButton();
    }

    public String getPhoneCode() {
        return codeInput.getText().toString().trim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating a view that has left the window. The counting flag and button
        // state are left as they were.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setCodeButtonEnabled(boolean enabled) {
        // During a countdown, this call has no effect. The button comes back only through
        // resetCodeButton.
        if (counting) return;
        codeButton.setEnabled(enabled);
    }

    public void setErrorTipView(TextView errorTipView) {
        this.errorTipView = errorTipView;
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        codeInput.setOnEditorActionListener(listener);
    }

}
