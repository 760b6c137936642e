package cn.sylatec.library.share.config;

/**
 * 分享失败的原因
 */
public class ShareError {

  public final String message;

  public ShareError(String message) {
    this.message = message;
  }
}
