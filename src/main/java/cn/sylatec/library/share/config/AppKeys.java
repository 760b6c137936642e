package cn.sylatec.library.share.config;

/**
 * 各分享平台在开发者平台申请到的 app key
 */
public class AppKeys {

  private String wechatAppId = "wx0a1b2c3d4e5f6a7b";
  private String qqAppId = "1100000000";
  private String sinaAppKey = "1000000000";
  private String sinaRedirectUrl = "https://api.weibo.com/oauth2/default.html";
  private String sinaScope = WeiboConfig.create().getScope();

  public String getWechatAppId() {
    return wechatAppId;
  }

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
