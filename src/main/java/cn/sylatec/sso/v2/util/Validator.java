/*
 * Checks phone, password and SMS-code input with plain pattern and length rules; null and empty
 * input always fail.
 */
package cn.sylatec.sso.v2.util;

import android.text.TextUtils;

/**
 * Input checks of the login forms.
 */
public class Validator {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isValidPhone(String phone) {
        // "13812345678" passes; "12812345678" (second digit 2) and any 10-digit number fail.
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$");
    }

    /** 6 to 20 characters. */
    public static boolean isValidPassword(String password) {
        // Length counts chars of any kind, so spaces and symbols count as well as letters and
        // digits.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    /** An SMS code: 4 to 6 digits. */
    public static boolean isValidCode(String code) {
        // "1234" and "123456" pass; "123" and "1234567" fail.
        return !TextUtils.isEmpty(code) && code.matches("^\\d{4,6}$");
    }
}
