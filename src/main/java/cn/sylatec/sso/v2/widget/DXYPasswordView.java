/*
 * A password field that starts masked, with a right compound drawable acting as a show/hide toggle
 * and an optional error tip view. Releasing a touch inside the right drawable's area, or calling
 * toggleVisibility, switches between the password and plain transformations and swaps the eye
 * icon. Text changes show the tip only when the field becomes empty. Focus loss checks the trimmed
 * password with Validator.isValidPassword and marks a failure as activated. The tip view, and
 * whether a hidden tip collapses, come from setErrorTipGone or setErrorTipView.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.util.Validator;

/**
 * 输入密码
 */
public class DXYPasswordView extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * With true, a hidden tip becomes GONE and frees its layout space. With false, it becomes
     * INVISIBLE and keeps it.
     */
    private boolean goneWhenHidden = false;
    private TextView errorView;

    public DXYPasswordView(Context context) {
        this(context, null);
    }

    public DXYPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DXYPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void showError(boolean show) {
        if (errorView != null) {
            if (show) {
                errorView.setVisibility(VISIBLE);
                errorView.setText(AppResource.StringRes.sso_msg_error_pwd);
            } else {
                errorView.setVisibility(goneWhenHidden ? GONE : INVISIBLE);
            }
        }
    }

    private void switchTransformation() {
        int leftDrawable = AppResource.DrawableRes.sso_pw;
        int rightDrawable;
        // The current transformation picks the direction of the switch, so repeated calls
        // alternate between masked and plain.
        if (getTransformationMethod() instanceof PasswordTransformationMethod) {
            //密码不可见，切换到密码可见
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            rightDrawable = AppResource.DrawableRes.sso_pw_open;
        } else {
            //密码可见，切换到密码不可见
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            rightDrawable = AppResource.DrawableRes.sso_pw_close;
        }
        // Setting the drawables replaces all four, so the left lock icon is set again each time
        // and top and bottom are cleared with 0.
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0);
    }

    protected void init() {
        //默认为密码不可见
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 文本变化和焦点变化监听
        addTextChangedListener(this);
        setOnFocusChangeListener(this);

    }

    /**
     * 是否隐藏提示文字
     *
     * @param goneWhenHidden 是否需要隐藏
     */
    public void setErrorTipGone(TextView errorView, boolean goneWhenHidden) {
        // Sets both the tip view and the hiding mode. setErrorTipView changes only the view and
        // keeps the earlier mode.
        this.goneWhenHidden = goneWhenHidden;
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 用于数据校验失败之后的再编辑
     */
    public void markInvalid() {
        showError(true);
        setActivated(true);
    }

    public void toggleVisibility() {
        switchTransformation();
    }

    public String getPassword() {
        return getText().toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // The check runs on the trimmed text, so a password of only spaces is validated as
            // empty.
            String password = getPassword();
            showError(!Validator.isValidPassword(password));
            setActivated(!Validator.isValidPassword(password));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the tip as soon as the field is emptied and hides it on any other edit, without
        // the full validity check.
        showError(TextUtils.isEmpty(s));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of the compound drawables is the right one (left, top, right, bottom).
            if (getCompoundDrawables()[2] != null) {
                // Accepts x between the start of the total right padding, which holds the
                // drawable, and the inner edge of the plain padding. For example, width 500, total
                // right padding 80 and padding 16 accept 420 < x < 484.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    switchTransformation();
                }
            }
        }
        // The event still goes to the superclass, so focus, cursor placement and the keyboard keep
        // working after a toggle tap.
        return super.onTouchEvent(event);
    }

    public void setErrorTipView(TextView errorView) {
        this.errorView = errorView;
    }
}
