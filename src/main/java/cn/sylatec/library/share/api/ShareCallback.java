package cn.sylatec.library.share.api;

import cn.sylatec.library.share.SharePlatform;
import cn.sylatec.library.share.config.ShareError;

/**
 * 分享结果回调
 */
public interface ShareCallback {

  void onSuccess(SharePlatform platform);

  void onFailure(SharePlatform platform, ShareError error);

  void onCancel(SharePlatform platform);
}
