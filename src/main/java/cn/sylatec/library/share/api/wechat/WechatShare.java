/*
 * Sends text or webpage shares to WeChat through its open SDK and reports failures to the shared
 * ShareConfig callback. shareText builds and sends a text message at once. shareWebpage first
 * downloads the thumbnail with ImageLoader, then sendWebpage checks install state and url before
 * sending. The chat scene is read from the static ShareConfig.platform at send time, and the final
 * result arrives later through onShareResp.
 */
package cn.sylatec.library.share.api.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sylatec.library.share.AppRes.StringRes;
import cn.sylatec.library.share.ShareConfig;
import cn.sylatec.library.share.api.BitmapCallback;
import cn.sylatec.library.share.api.ImageLoader;
import cn.sylatec.library.share.config.ShareError;
import cn.sylatec.library.share.image.ImageCompressor;
import cn.sylatec.sso.v2.util.SsoUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatShare {

  private IWXAPI api;
  private Context context;

  /**
   * Each instance creates and registers its own API using the app's WeChat app id, the one the
   * WeChat login uses too.
   */
  public WechatShare(Context context) {
    this.context = context;
    String appId = SsoUtils.getAppId(context);
    api = WXAPIFactory.createWXAPI(context, appId);
    api.registerApp(appId);
  }

  /**
   * Uses a millisecond timestamp, so two requests made in the same millisecond get the same
   * transaction id.
   */
  private String generateTransactionId() {
    return String.valueOf(System.currentTimeMillis());
  }

  private void sendMessage(WXMediaMessage message) {
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = generateTransactionId();
    req.message = message;
    // The scene is read at send time, so a platform change between starting and sending a webpage
    // share changes the target.
    req.scene = getScene();
    api.sendReq(req);
  }

  private void sendWebpage(String title, String description, String url, Bitmap bitmap) {
    String errorMsg = null;
    if (!api.isWXAppInstalled()) {
      errorMsg = context.getString(StringRes.wechat_not_install);
    } else if (!TextUtils.isEmpty(url)) {
      WXWebpageObject webpage = new WXWebpageObject(url);
      WXMediaMessage msg = new WXMediaMessage(webpage);
      msg.description = description;
      msg.title = title;
      if (bitmap != null) {
        // Scales to a 120 by 120 pixel thumbnail. The source is recycled only when a new bitmap
        // was made, since createScaledBitmap can return the source itself.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        if (thumb != bitmap) {
          bitmap.recycle();
        }
        msg.thumbData = ImageCompressor.compressToSize(thumb, true, 32);
      }
      sendMessage(msg);
      return;
    } else {
      errorMsg = "缺少URL";
    }
    notifyFailure(errorMsg);
  }

  private int getScene() {
    // A null ShareConfig.platform throws NullPointerException here, and any platform other than
    // the two below falls back to a chat session.
    switch (ShareConfig.platform) {
      case WECHATMOMENT:
        return SendMessageToWX.Req.WXSceneTimeline;
      case WECHAT_FAVORITE:
        return SendMessageToWX.Req.WXSceneFavorite;
      case WECHAT:
        return SendMessageToWX.Req.WXSceneSession;
      default:
        return SendMessageToWX.Req.WXSceneSession;
    }
  }

  private void notifyFailure(String errorMsg) {
    // With no callback set, failures are dropped silently.
    if (ShareConfig.callback != null) {
      ShareConfig.callback.onFailure(ShareConfig.platform, new ShareError(errorMsg));
    }
  }

  /**
   * WeChat answers a share at the app's wxapi.WXEntryActivity, which hands the response here so the
   * callback hears success, cancel or failure.
   */
  public static void onShareResp(BaseResp resp) {
    if (ShareConfig.callback == null) {
      return;
    }
    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
      ShareConfig.callback.onSuccess(ShareConfig.platform);
    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
      ShareConfig.callback.onCancel(ShareConfig.platform);
    } else {
      ShareConfig.callback.onFailure(ShareConfig.platform, new ShareError(resp.errStr));
    }
  }

  public void shareText(String text) {
    if (!api.isWXAppInstalled()) {
      notifyFailure(context.getString(StringRes.wechat_not_install));
      return;
    }
    // Install state is checked before the text, so a missing app is reported even for empty text.
    if (TextUtils.isEmpty(text)) {
      notifyFailure(context.getString(StringRes.missing_parameters));
      return;
    }
    WXTextObject messageObject = new WXTextObject();
    messageObject.text = text;

    WXMediaMessage message = new WXMediaMessage();
    message.mediaObject = messageObject;
    // The text doubles as the message description.
    message.description = text;
    sendMessage(message);
  }

  public void shareWebpage(final String title, final String description, final String url, String picUrl) {
    // A failed image download fails the whole share, with no fallback to a webpage without a
    // thumbnail. The install and url checks run only after the download finishes.
    ImageLoader.loadBitmap(picUrl, new BitmapCallback() {
      @Override
      public void onLoadFailed() {
        notifyFailure("分享失败");
      }

      @Override
      public void onBitmapLoaded(Bitmap bitmap) {
        sendWebpage(title, description, url, bitmap);
      }
    });
  }
}
