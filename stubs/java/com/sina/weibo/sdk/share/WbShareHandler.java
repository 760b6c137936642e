/*
 * A stand-in for the Sina Weibo SDK 4.x WbShareHandler. shareMessage hands the post to the Weibo app
 * as an Intent (action ACTION_SHARE, package com.sina.weibo) naming the calling activity; the Weibo
 * app answers by starting that activity again with the extra EXTRA_ERRCODE (0 success, 1 cancel,
 * 2 failure), which the activity hands to doResultIntent from onNewIntent.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        registered = WbSdk.getAuthInfo() != null;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            throw new IllegalStateException("WbSdk.install and registerApp must come first");
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE);
        intent.putExtra("_weibo_appKey", WbSdk.getAuthInfo().getAppKey());
        intent.putExtra("_weibo_caller", activity.getComponentName());
        // clientOnly is only passed on as an extra, and the intent always targets the Weibo app,
        // unlike the Weibo SDK, which can share through a web page when clientOnly is false.
        intent.putExtra("_weibo_client_only", clientOnly);
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image", message.imageObject.imageData);
            intent.putExtra("_weibo_message_image_path", message.imageObject.imagePath);
        }
        BaseMediaObject media = message.mediaObject;
        if (media != null) {
            intent.putExtra("_weibo_message_media_title", media.title);
            intent.putExtra("_weibo_message_media_description", media.description);
            intent.putExtra("_weibo_message_media_url", media.actionUrl);
            intent.putExtra("_weibo_message_media_thumb", media.thumbData);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_ERRCODE, 2)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
