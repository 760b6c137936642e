/*
 * A phone-number field that regroups digits with spaces as the user types, in groups of 3, 4 and
 * 4: "13812345678" shows as "138 1234 5678". beforeTextChanged records the old text, the edit
 * start, and how many characters were removed when the removal is a single space or longer.
 * afterTextChanged strips non-digits through getPhone, formats them, calls setText, and then works
 * out the new cursor position. The settingText and formatting flags stop the nested callbacks
 * fired by setText from formatting again. phoneIncomplete pauses formatting while the digits fail
 * the mobile pattern.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.util.Validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DXYPhoneView extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    private TextView errorTipView;

    /**
     * These three fields carry state from beforeTextChanged to the following afterTextChanged: the
     * old text, the edit start and the removed count.
     */
    private String previousText;
    private int cursorPosition;
    private int pastedCount;

    private boolean formatting;
    private boolean settingText;
    private boolean phoneIncomplete;

    public DXYPhoneView(Context context) {
        this(context, null);
    }

    public DXYPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DXYPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only text matching the pattern gets spaces, and the pattern accepts 4 to 11 digits. For
     * example, "1381234" gives "138 1234" and "13812345678" gives "138 1234 5678". Anything else
     * comes back unchanged.
     */
    private String formatPhone(String rawPhone, String space) {
        if (!matchesPhonePattern(rawPhone)) {
            return rawPhone;
        }

        if (rawPhone.length() <= 3) {
            return rawPhone;
        } else if (rawPhone.length() > 3 && rawPhone.length() <= 7) {
            int headLength = 3;
            return rawPhone.substring(0, headLength) + space +
                    rawPhone.substring(headLength, rawPhone.length());
        } else if (rawPhone.length() > 7 && rawPhone.length() <= 11) {
            int headLength = 3;
            int midLength = 4;
            return rawPhone.substring(0, headLength) +
                    space +
                    rawPhone.substring(headLength, headLength + midLength) +
                    space +
                    rawPhone.substring(headLength + midLength, rawPhone.length());
        }
        return rawPhone;
    }

    private void showError(boolean showError) {
        if (errorTipView != null) {
            if (showError) {
                errorTipView.setVisibility(VISIBLE);
                errorTipView.setText(AppResource.StringRes.sso_msg_error_phone);
            } else {
                errorTipView.setVisibility(INVISIBLE);
            }
        }
    }

    private boolean matchesPhonePattern(String rawPhone) {
        // A "1", then one digit from 3 to 9, then 2 to 9 more digits: 4 to 11 digits in all.
        Pattern p = Pattern.compile("^1[3456789]\\d{2,9}$");
        Matcher m = p.matcher(rawPhone);
        return m.matches();
    }

    protected void init() {
        // 13 characters hold 11 digits plus the two separating spaces.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Skipped while this view's own setText runs, so the state recorded from the user's edit
        // survives the nested callback.
        if (settingText) return;

        cursorPosition = start;
        previousText = s.toString();

        // Records deletion of a single space, or any removal or replacement of more than one
        // character. For example, backspacing over the space in "138 1" gives count 1 on " ", so
        // pastedCount becomes 1.
        if ((count == 1 && previousText.subSequence(start, start + count).equals(" ")) ||
                count > 1) {
            pastedCount = count;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // While the digits are incomplete, formatting waits. Text that is non-empty, not just "1"
        // and not matching the pattern returns early. Empty text, a lone "1" or a match clears the
        // flags and formats.
        if (phoneIncomplete) {
            phoneIncomplete = s.length() != 0 && (s.length() != 1 || !s.toString().equals("1")) &&
                    !matchesPhonePattern(getPhone());
            if (phoneIncomplete) {
                return;
            } else {
                formatting = false;
                settingText = false;
            }
        }

        if(!settingText) {
            if (!formatting) {
                // Both flags are set before setText, because setText fires this watcher again
                // inside the call.
                formatting = true;

                int pos = cursorPosition;
                String oldStr = previousText;
                String newStr = s.toString();

                settingText = true;

                final String SPACE = " ";
                String phone = getPhone();
                String formattedPhone = formatPhone(phone, SPACE);

                setText(formattedPhone);

                // When text grew, the cursor keeps its distance from the end. For example, old
                // "138 1234" with "5" typed at 8 formats to "138 1234 5", and 10 - (8 - 8) = 10
                // puts the cursor after the new digit, past the inserted space.
                if (newStr.length() > oldStr.length()) {
                    int selectionIndex = formattedPhone.length() - (oldStr.length() - pos);
                    setSelection(selectionIndex < 0 ? 0 : selectionIndex);
                } else {
                    isInTouchMode();
                    int selectionIndex = pos;
                    // With at most one removed character, the cursor keeps its distance from the
                    // end, minus pastedCount. For example, "138 1234 5" with the last digit
                    // deleted at 9 leaves "138 1234 ", which formats to "138 1234": 8 - (9 - 9) -
                    // 0 = 8. Larger removals leave the cursor at the edit start.
                    if (pastedCount <= 1) {
                        selectionIndex = formattedPhone.length() - (newStr.length() - pos) - pastedCount;
                    }
                    setSelection(selectionIndex < 0 ? 0 : selectionIndex);
                    pastedCount = 0;
                }

                // Once marked incomplete, later edits skip formatting until the digits match
                // again.
                if (!matchesPhonePattern(getPhone())) {
                    phoneIncomplete = true;
                }

                // A lone "1" is the normal first digit, so it is not treated as incomplete and the
                // next digit goes through formatting.
                if (formattedPhone.length() == 1 && formattedPhone.equals("1")) {
                    phoneIncomplete = false;
                }

                formatting = false;
                settingText = false;
            }
        }
    }

    /**
     * 用于数据校验失败之后的再编辑
     */
    public void markInvalid() {
        showError(true);
        setActivated(true);
    }

    /**
     * Joins every run of digits and drops spaces and any other characters. For example, "138 1234"
     * gives "1381234".
     */
    public String getPhone() {
        StringBuilder sb = new StringBuilder();
        String text = getText().toString();
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            sb.append(matcher.group(0));
        }
        return sb.toString();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            boolean valid = Validator.isValidPhone(getPhone());
            showError(!valid);
            setActivated(!valid);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the tip only when the field is emptied. Pattern validity is checked only on focus
        // loss.
        showError(TextUtils.isEmpty(s));
    }

    public void setErrorTipView(TextView errorTipView) {
        this.errorTipView = errorTipView;
    }
}
