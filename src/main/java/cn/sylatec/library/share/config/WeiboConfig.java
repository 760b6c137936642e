/*
 * Holds Weibo app settings, built with create() and chained setters that each return the same
 * instance.
 */
package cn.sylatec.library.share.config;

/**
 * Description: 在开发者平台申请应用成功后，我们可以获得一个 App key 和 App secret ，填充进去
 *
 */

public class WeiboConfig {

    /**
     * Starts null, like appSecret, until its setter runs.
     */
    private String appKey; // 填上从开发者平台获得到的 App key
    private String appSecret; // 填上从开发者平台获得到的 App secret
    private String callbackUrl; // 填上开发者选择的回调页面
    /**
     * Default redirect page, replaced by setRedirectUrl.
     */
    private String redirectUrl = "https://api.weibo.com/oauth2/default.html"; // 填上开发者选择的回调页面
    /**
     * Comma-separated scope list with no setter, so getScope always returns this value.
     */
    private String scope = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write"; // 需要请求的 scope

    public static WeiboConfig create() {
        return new WeiboConfig();
    }

    public WeiboConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public WeiboConfig setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public WeiboConfig setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
