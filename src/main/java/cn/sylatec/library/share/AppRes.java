/*
 * Gathers the library's string resource ids under AppRes.StringRes, so other classes read them
 * from one place instead of from R directly.
 */
package cn.sylatec.library.share;

/**
 * Description: 该类保存当前library的资源id
 *
 */

public final class AppRes {

    // 字符串
    public static final class StringRes {

        /**
         * WechatShare reports this when shareText gets empty text.
         */
        public static final int missing_parameters = R.string.missing_parameters; // 参数缺失

        public static final int dxy_share = R.string.dxy_share; // 分享标题
        public static final int dxy_share_to = R.string.dxy_share_to; // 分享至平台
        public static final int dxy_share_cancel = R.string.dxy_share_cancel; // 取消分享
        public static final int dxy_share_success = R.string.dxy_share_success; // 分享成功
        public static final int dxy_share_failed = R.string.dxy_share_failed; // 分享失败
        public static final int dxy_share_title_not_null = R.string.dxy_share_title_not_null; // 分享标题不能为空
        public static final int dxy_share_image_not_null = R.string.dxy_share_image_not_null; // 分享图片地址不能为空
        public static final int dxy_share_url_not_null = R.string.dxy_share_url_not_null; // 分享地址不能为空

        public static final int app_name = R.string.app_name; // app名字

        public static final int sinaweibo = R.string.sinaweibo; // 新浪微博
        public static final int wechat = R.string.wechat; // 微信
        public static final int wechatmoments = R.string.wechatmoments; // 微信朋友圈
        /**
         * WechatShare reports this whenever WeChat is not installed, for both text and webpage
         * shares.
         */
        public static final int wechat_not_install = R.string.wechat_not_install; // 未安装微信客户端提示
        public static final int qzone = R.string.qzone; // QQ空间
        public static final int qq = R.string.qq; // qq

        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow; // 状态栏显示

        public static final int permission_name_calendar = R.string.permission_name_calendar;//日历
        public static final int permission_name_camera = R.string.permission_name_camera;//相机
        public static final int permission_name_contacts = R.string.permission_name_contacts;//通讯录
        public static final int permission_name_location = R.string.permission_name_location;//位置
        public static final int permission_name_microphone = R.string.permission_name_microphone;//麦克风
        public static final int permission_name_phone = R.string.permission_name_phone;//电话
        public static final int permission_name_sensors = R.string.permission_name_sensors;//传感器
        public static final int permission_name_sms = R.string.permission_name_sms;//短信
        public static final int permission_name_storage = R.string.permission_name_storage;//存储

        public static final int copy_url = R.string.copy_url; // 复制URL
    }
}
