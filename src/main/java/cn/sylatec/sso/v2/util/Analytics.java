/*
 * Names the analytics events and pages of the login module and reports them to Umeng's
 * MobclickAgent; every event is sent with the page it happened on, so the same event id can be
 * told apart by screen.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Event ids and pages of the login module's analytics. trackEvent(context, event, page).
 */
public class Analytics {
    public static final String CATEGORY_SSO = "sso";
    public static final String PAGE = "app_p_sso_login";
    public static final String PAGE_COMPLETE = "app_p_sso_complete";
    public static final String PAGE_PHONE_LOGIN = "app_p_sso_phone_login";
    public static final String PAGE_SSO = "app_p_sso";
    public static final String PAGE_UPLINK_SMS = "app_p_sso_uplink_sms";
    public static final String PAGE_WECHAT_BIND = "app_p_sso_wechat_bind";
    public static final String EVENT_CAPTCHA_REFRESH = "app_e_sso_captcha_refresh";
    public static final String EVENT_CAPTCHA_REQUIRED = "app_e_sso_captcha_required";
    public static final String EVENT_CAPTCHA_SHOW = "app_e_sso_captcha_show";
    public static final String EVENT_FORGET_PASSWORD = "app_e_sso_forget_password";
    public static final String EVENT_LOGIN = "app_e_sso_login";
    public static final String EVENT_LOGIN_CHECK = "app_e_sso_login_check";
    public static final String EVENT_LOGIN_FAILED = "app_e_sso_login_failed";
    public static final String EVENT_REG_CODE_ERROR = "app_e_sso_reg_code_error";
    public static final String EVENT_REG_NEXT = "app_e_sso_reg_next";
    public static final String EVENT_REG_SUBMIT = "app_e_sso_reg_submit";
    public static final String EVENT_UPLINK_SMS = "app_e_sso_uplink_sms";
    public static final String EVENT_WECHAT_LOGIN = "app_e_sso_wechat_login";

    /**
     * page is passed as the event's label to MobclickAgent.onEvent; a null context sends nothing
     * instead of throwing.
     */
    public static void trackEvent(Context context, String event, String page) {
        if (context != null) {
            MobclickAgent.onEvent(context, event, page);
        }
    }
}
