package cn.sylatec.sso.v2;

/**
 * The login module's resources under the names its views and fragments use, forwarding to R.
 */
public final class AppResource {

    public static final class DrawableRes {
        public static final int sso_pw = R.drawable.sso_pw;
        public static final int sso_pw_close = R.drawable.sso_pw_close;
        public static final int sso_pw_open = R.drawable.sso_pw_open;
    }

    public static final class IdRes {
        public static final int container = R.id.container;
        public static final int custom_code = R.id.custom_code;
        public static final int custom_code_btn = R.id.custom_code_btn;
        public static final int dxy_label_desc = R.id.dxy_label_desc;
        public static final int dxy_label_title = R.id.dxy_label_title;
        public static final int error_tips = R.id.error_tips;
        public static final int main = R.id.main;
        public static final int phone = R.id.phone;
        public static final int phone_code = R.id.phone_code;
        public static final int sso_login = R.id.sso_login;
        public static final int sso_uplink_notify_send_sms = R.id.sso_uplink_notify_send_sms;
        public static final int sso_uplink_notify_tips = R.id.sso_uplink_notify_tips;
        public static final int tab_account = R.id.tab_account;
        public static final int tab_dxy_no = R.id.tab_dxy_no;
        public static final int tab_dxy_yes = R.id.tab_dxy_yes;
        public static final int tv = R.id.tv;
        public static final int uplink_sms = R.id.uplink_sms;
        public static final int user_protocol_checkbox = R.id.user_protocol_checkbox;
        public static final int user_protocol_layout = R.id.user_protocol_layout;
        public static final int user_protocol_text = R.id.user_protocol_text;
        public static final int wechat_bind = R.id.wechat_bind;
        public static final int wechat_dxy_use_service = R.id.wechat_dxy_use_service;
        public static final int wechat_password = R.id.wechat_password;
        public static final int wechat_user = R.id.wechat_user;
        public static final int wechat_username = R.id.wechat_username;
    }

    public static final class LayoutRes {
        public static final int sso_activity_uplink_sms = R.layout.sso_activity_uplink_sms;
        public static final int sso_activity_wechat = R.layout.sso_activity_wechat;
        public static final int sso_custom_view_autocomplete_item = R.layout.sso_custom_view_autocomplete_item;
        public static final int sso_custom_view_dxy_label = R.layout.sso_custom_view_dxy_label;
        public static final int sso_custom_view_phone_code = R.layout.sso_custom_view_phone_code;
        public static final int sso_custom_view_user_protocol = R.layout.sso_custom_view_user_protocol;
        public static final int sso_fragment_login_phone = R.layout.sso_fragment_login_phone;
        public static final int sso_fragment_wechat_bind = R.layout.sso_fragment_wechat_bind;
        public static final int sso_fragment_wechat_reg = R.layout.sso_fragment_wechat_reg;
    }

    public static final class StringRes {
        public static final int sso_autocomplete = R.string.sso_autocomplete;
        public static final int sso_btn_cancel = R.string.sso_btn_cancel;
        public static final int sso_btn_retry = R.string.sso_btn_retry;
        public static final int sso_dxy_phone_uplink_error_sms_app_not_found = R.string.sso_dxy_phone_uplink_error_sms_app_not_found;
        public static final int sso_error_network = R.string.sso_error_network;
        public static final int sso_msg_error_phone = R.string.sso_msg_error_phone;
        public static final int sso_msg_error_pwd = R.string.sso_msg_error_pwd;
        public static final int sso_msg_error_username = R.string.sso_msg_error_username;
        public static final int sso_msg_getting = R.string.sso_msg_getting;
        public static final int sso_msg_loading = R.string.sso_msg_loading;
        public static final int sso_msg_login = R.string.sso_msg_login;
        public static final int sso_msg_send_code = R.string.sso_msg_send_code;
        public static final int sso_msg_uplink = R.string.sso_msg_uplink;
        public static final int sso_oauth_bind_error = R.string.sso_oauth_bind_error;
        public static final int sso_retry_after_seconds = R.string.sso_retry_after_seconds;
        public static final int sso_retry_code = R.string.sso_retry_code;
        public static final int sso_tip_error_code = R.string.sso_tip_error_code;
        public static final int sso_uplink_message = R.string.sso_uplink_message;
        public static final int sso_uplink_title = R.string.sso_uplink_title;
        public static final int sso_wx_errcode_ban = R.string.sso_wx_errcode_ban;
        public static final int sso_wx_errcode_cancel = R.string.sso_wx_errcode_cancel;
        public static final int sso_wx_errcode_deny = R.string.sso_wx_errcode_deny;
        public static final int sso_wx_errcode_failed = R.string.sso_wx_errcode_failed;
    }

    public static final class SSOStyleResources {
        public static final int SSOAlertTheme = R.style.SSOAlertTheme;
    }

    public static final class StyleableRes {
        public static final int[] DXYLabelView = R.styleable.DXYLabelView;
        public static final int DXYLabelView_dxy_label_color_string = R.styleable.DXYLabelView_dxy_label_color_string;
        public static final int DXYLabelView_dxy_label_desc = R.styleable.DXYLabelView_dxy_label_desc;
        public static final int DXYLabelView_dxy_label_title = R.styleable.DXYLabelView_dxy_label_title;
    }
}
