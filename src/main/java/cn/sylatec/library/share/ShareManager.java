/*
 * Dispatches a share request by the chosen platform to the WeChat, Weibo or QQ helpers, or to the
 * clipboard. setPlatform and setShareCallback write static ShareConfig fields that the helpers
 * read later. Both must therefore be called before share or shareWithDetails, and the last values
 * set by any instance apply to all instances.
 */
package cn.sylatec.library.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.sylatec.library.share.api.ShareCallback;
import cn.sylatec.library.share.api.qq.DXYQQShareActivity;
import cn.sylatec.library.share.api.sina.DXYSinaActivity;
import cn.sylatec.library.share.api.wechat.WechatShare;

/**
 * @Description: 分享入口类
 */

public class ShareManager {

  private Context context;
  /**
   * Null until setPlatform runs, and switching on a null enum in share or shareWithDetails throws
   * NullPointerException.
   */
  private SharePlatform platform;

  public ShareManager(Context context) {
    this.context = context;
  }

  /**
   * 复制链接
   */
  private void copyToClipboard(Context context, String link) {
    // Success calls onSuccess. A missing clipboard service or any exception calls onFailure with
    // null. ShareConfig.callback is used without a null check, so it must be set first.
    try {
      ClipboardManager cmb = (ClipboardManager) context.
          getSystemService(Context.CLIPBOARD_SERVICE);
      // The first argument is only the clip's label; link is the copied text.
      ClipData clip = ClipData.newPlainText("分享的链接", link);
      if (cmb != null) {
        cmb.setPrimaryClip(clip);
        ShareConfig.callback.onSuccess(SharePlatform.COPYURL);
      } else {
        ShareConfig.callback.onFailure(SharePlatform.COPYURL, null);
      }
    } catch (Exception e) {
      ShareConfig.callback.onFailure(SharePlatform.COPYURL, null);
    }
  }

  /**
   * 设置分享回调接口
   */
  public ShareManager setShareCallback(ShareCallback callback) {
    ShareConfig.callback = callback;
    return this;
  }


  /**
   * 设置分享平台
   */
  public ShareManager setPlatform(SharePlatform sharePlatform) {
    this.platform = sharePlatform;
    ShareConfig.platform = sharePlatform;
    return this;
  }

  /**
   * 分享文字
   * <p>
   * text 分享的文字
   */
  public void share(String text) {
    switch (platform) {
      case WECHAT: // 微信好友
      case WECHATMOMENT: // 微信朋友圈
      case WECHAT_FAVORITE: // 微信收藏
        // The three WeChat targets share one path, and WechatShare picks the scene from
        // ShareConfig.platform.
        new WechatShare(context).shareText(text);
        break;
      case SINAWEIBO: // 微博
        DXYSinaActivity.startShareText(context, text);
        break;
      case QQ: // QQ好友
        // The boolean chooses QZone (true) or a QQ friend (false).
        DXYQQShareActivity.startShareText(context, false, text);
        break;
      case QZONE: // QQ空间
        DXYQQShareActivity.startShareText(context, true, text);
        break;
      case COPYURL: // 复制链接
        copyToClipboard(context, text);
        break;
      // Any other platform does nothing, and the callback is not called.
      default:
        break;
    }
  }

  /**
   * 分享详细信息
   * <p>
   * title 标题
   * description 描述
   * webpageUrl web链接
   * imageUrl 图片
   */
  public void shareWithDetails(String title, String description, String webpageUrl, String imageUrl) {
    switch (platform) {
      case SINAWEIBO: // 微博
        DXYSinaActivity.startShareWebpage(context, title, description, webpageUrl, imageUrl);
        break;
      case WECHAT: // 微信好友
      case WECHATMOMENT: // 微信朋友圈
      case WECHAT_FAVORITE: // 微信收藏
        // The image is downloaded first, so the WeChat share is sent only after that load
        // finishes.
        new WechatShare(context).shareWebpage(title, description, webpageUrl, imageUrl);
        break;
      case QQ: // QQ好友
        DXYQQShareActivity.startShareWebpage(context, false, title, description, webpageUrl, imageUrl);
        break;
      case QZONE: // QQ空间
        DXYQQShareActivity.startShareWebpage(context, true, title, description, webpageUrl, imageUrl);
        break;
      case COPYURL: // 复制链接
        // Only the link is copied; title, description and image are ignored.
        copyToClipboard(context, webpageUrl);
        break;
      default:
        break;
    }
  }

}
