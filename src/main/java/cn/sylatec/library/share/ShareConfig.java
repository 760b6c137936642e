package cn.sylatec.library.share;

import cn.sylatec.library.share.api.ShareCallback;
import cn.sylatec.library.share.config.AppKeys;

/**
 * 分享配置：当前的分享回调、平台和各平台的 app key
 */
public class ShareConfig {

  public static ShareCallback callback;

  public static SharePlatform platform;

  public static AppKeys appKeys = new AppKeys();
}
