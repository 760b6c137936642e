/*
 * An auto-completing text field for an account name or email. Once the user types "@", it offers a
 * drop-down of common mail domain suffixes and completes the typed local part with the chosen one.
 * performFiltering cuts the text down to the part from "@" onward, so the adapter's stock filter
 * matches suffixes. Each row shows the current local part joined with a suffix, and replaceText
 * keeps that local part while putting in the selected suffix. Text and focus listeners drive an
 * optional error tip view, which only works after setErrorTipView has supplied one.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResource;

/**
 * 输入用户名或邮箱
 */
public class DXYAccountView extends AppCompatAutoCompleteTextView implements TextWatcher, View.OnFocusChangeListener {

    // tips
    private TextView errorTipView;

    /**
     * When true, no suggestions appear until the text contains "@". When false, text without "@"
     * is filtered as "@" so that every suffix is offered. This class never sets it to false.
     */
    private boolean atRequired = true;

    // domain suffix
    private String[] domainSuffixes = new String[]{
            "@qq.com",
            "@163.com",
            "@126.com",
            "@sina.com",
            "@hotmail.com",
            "@gmail.com",
            "@sohu.com",
            "@yeah.net",
            "@vip.qq.com",
            "@139.com"
    };

    public DXYAccountView(Context context) {
        this(context, null);
    }

    public DXYAccountView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public DXYAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // A threshold of 1 starts filtering from the first character, so performFiltering alone
        // decides when the list appears.
        setThreshold(1);

        // 自动补齐下拉列表adapter
        AccountAdapter adapter = new AccountAdapter(context, AppResource.LayoutRes.sso_custom_view_autocomplete_item, domainSuffixes);
        // The ArrayAdapter's default filter keeps items whose text begins with the filter string.
        // That is why performFiltering passes only the part from "@": for example, "@16" keeps
        // just "@163.com".
        setAdapter(adapter);

        // 文本变化和焦点变化监听
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    /**
     * Does nothing while no tip view is set. Hiding uses INVISIBLE, so the tip keeps its space in
     * the layout.
     */
    private void showError(boolean show) {
        if (errorTipView != null) {
            if (show) {
                errorTipView.setVisibility(VISIBLE);
                errorTipView.setText(AppResource.StringRes.sso_msg_error_username);
            } else {
                errorTipView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 用于数据校验失败之后的再编辑
     */
    public void markInvalid() {
        // The activated state lets state-list drawables on the field show it as invalid until the
        // next focus loss clears it.
        setActivated(true);
        showError(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public String getAccount() {
        return getText().toString().trim();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validation happens only on focus loss. A blank account after trimming shows the tip and
        // activates the field; any other text clears both.
        if (!hasFocus) {
            boolean hasAccount = !TextUtils.isEmpty(getAccount());
            showError(!hasAccount);
            setActivated(!hasAccount);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit hides the tip unless the text becomes empty, so deleting the last character
        // shows the tip at once.
        showError(TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Builds each row from the field's live text rather than from the item alone, so rows update
     * as the user keeps typing before "@".
     */
    private class AccountAdapter extends ArrayAdapter<String> {

        public AccountAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(AppResource.LayoutRes.sso_custom_view_autocomplete_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(AppResource.IdRes.tv);
            // For example, the text "alice@q" and the item "@qq.com" give realValue "alice", and
            // both values fill the sso_autocomplete format string.
            String current = DXYAccountView.this.getText().toString();
            int pos = current.indexOf("@");
            String realValue;
            if (pos != -1) {
                realValue = current.substring(0, pos);
            } else {
                realValue = current;
            }
            tv.setText(getContext().getString(AppResource.StringRes.sso_autocomplete, realValue, getItem(position)));
            return convertView;
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString();
        // Only the first "@" counts. For example, "alice@16" filters on "@16".
        int pos = filterText.indexOf("@");
        if (pos != -1) {
            filterText = filterText.substring(pos);
        } else {
            if (atRequired) {
                // Plain names without "@" get no list, and any open list is closed.
                dismissDropDown();
                return;
            } else {
                filterText = "@";
            }
        }
        super.performFiltering(filterText, keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        String newStr;
        String current = getText().toString();
        int at = current.indexOf("@");
        if (at != -1) {
            newStr = current.substring(0, at) + text;
        } else {
            newStr = current + text;
        }
        super.replaceText(newStr);
    }

    public void setErrorTipView(TextView errorTipView) {
        this.errorTipView = errorTipView;
    }
}
