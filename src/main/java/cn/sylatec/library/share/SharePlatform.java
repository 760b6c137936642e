package cn.sylatec.library.share;

/**
 * 分享平台
 */
public enum SharePlatform {
  WECHAT, WECHATMOMENT, WECHAT_FAVORITE, SINAWEIBO, QQ, QZONE, COPYURL
}
