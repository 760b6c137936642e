package cn.sylatec.library.share.config;

/**
 * 微博和 QQ 在开发者平台申请到的 app key（微信的 app id 见 SsoUtils.getAppId）
 */
public class AppKeys {

  private String qqAppId = "1100000000";
  private String sinaAppKey = "1000000000";
  private String sinaRedirectUrl = "https://api.weibo.com/oauth2/default.html";
  private String sinaScope = WeiboConfig.create().getScope();

  public String getQqAppId() {
    return qqAppId;
  }

  public String getSinaAppKey() {
    return sinaAppKey;
  }

  public String getSinaRedirectUrl() {
    return sinaRedirectUrl;
  }

  public String getSinaScope() {
    return sinaScope;
  }
}
