/*
 * Shares text, images or a webpage link to Sina Weibo through its SDK, based on intent extras. The
 * static starters fill "type" and the payload; onCreate sets up the SDK and shareHandler, then
 * dispatches on "type" and "thumb_type". Each path builds a WeiboMultiMessage and sends it through
 * shareHandler. Resource and file images are decoded to Bitmaps on the spot, and remote images
 * arrive through ImageLoader callbacks. onNewIntent passes incoming intents to shareHandler, which
 * calls the three WbShareCallback methods here; each reports to ShareConfig.callback and finishes.
 */
package cn.sylatec.library.share.api.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sylatec.library.share.AppRes;
import cn.sylatec.library.share.ShareConfig;
import cn.sylatec.library.share.SharePlatform;
import cn.sylatec.library.share.api.BitmapCallback;
import cn.sylatec.library.share.api.ImageLoader;
import cn.sylatec.library.share.config.ShareError;
import cn.sylatec.library.share.image.ImageCompressor;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

public class DXYSinaActivity extends Activity implements WbShareCallback {
    /**
     * Created in onCreate after WbSdk.install. sendMessage and onNewIntent both depend on it.
     */
    private WbShareHandler shareHandler;

    /**
     * Sends type 1; shareText fails with the missing_parameters string if text is null or empty.
     */
    public static void startShareText(Context context, String text) {
        Intent intent = new Intent(context, DXYSinaActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    /**
     * Always sets thumb_type 2, so the thumbnail is fetched through ImageLoader before the message
     * is built.
     */
    public static void startShareWebpage(Context context, String title, String desc, String url, String thumbUrl) {
        Intent intent = new Intent(context, DXYSinaActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("url", url);
        intent.putExtra("thumb_type", 2);
        intent.putExtra("thumb_url", thumbUrl);
        context.startActivity(intent);
    }

    /**
     * Falls back to the app's launcher icon as the thumbnail.
     */
    private void shareWebpage(String title, String desc, String url) {
        shareWebpageResIcon(title, desc, url,
                getApplicationInfo().icon);
    }

    private void shareWebpageResIcon(final String title, final String desc, final String url, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        shareWebpageBitmap(title, desc, url, bitmap);
    }

    private void shareWebpageFile(String title, String desc, String url, File file) {
        String path = file.getPath();
        // If decoding gives null, for example because the file is missing or is not an image, the
        // webpage is still sent, just without thumbData.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        shareWebpageBitmap(title, desc, url, bitmap);
    }

    private void shareWebpageBitmap(String title, String desc, String url, Bitmap bitmap) {
        // The URL is the only required field; an empty URL fails before any message is built.
        if (TextUtils.isEmpty(url)) {
            finishWithError("缺少URL");
            return;
        }
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = title;
        webpageObject.description = desc;
        if (bitmap != null) {
            // With no bitmap, thumbData stays unset; otherwise the thumbnail bytes come from
            // ImageCompressor.compressToSize.
            webpageObject.thumbData = ImageCompressor.compressToSize(bitmap, true, 32);
        }
        webpageObject.actionUrl = url;
        // A fixed default text, not taken from the intent.
        webpageObject.defaultText = "示例应用";

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = webpageObject;

        // desc fills both the webpage description and the post text.
        TextObject textObject = new TextObject();
        textObject.text = desc;
        weiboMessage.textObject = textObject;
        sendMessage(weiboMessage);
    }

    private void shareWebpageImageUrl(final String title, final String desc, final String url, String thumbUrl) {
        // The load is asynchronous. A failed load reports a failure. A loaded but null bitmap
        // still sends the webpage, without a thumbnail.
        ImageLoader.loadBitmap(thumbUrl, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                shareWebpageBitmap(title, desc, url, bitmap);
            }

            @Override
            public void onLoadFailed() {
                finishWithError("分享失败");
            }
        });
    }

    private void shareText(String text) {
        if (TextUtils.isEmpty(text)) {
            finishWithError(getString(AppRes.StringRes.missing_parameters));
            return;
        }
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMultiMessage.textObject = textObject;
        sendMessage(weiboMultiMessage);
    }

    /**
     * The text extra becomes the caption. It may be null, because only type 1 checks it.
     */
    private void shareImageResource(int resId, String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMultiMessage.imageObject = imageObject;
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMultiMessage.textObject = textObject;
        sendMessage(weiboMultiMessage);
    }

    /**
     * The SDK gets the path instead of a decoded Bitmap; only emptiness is checked, not whether
     * the file exists.
     */
    private void shareImageFile(String imagePath, String text) {
        if (TextUtils.isEmpty(imagePath)) {
            finishWithError("缺少图片地址");
            return;
        }
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = imagePath;
        weiboMultiMessage.imageObject = imageObject;
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMultiMessage.textObject = textObject;
        sendMessage(weiboMultiMessage);
    }

    /**
     * Emptiness is checked before the load, so a missing "imageUrl" fails without a network call.
     */
    private void shareImageUrl(final String imageUrl, final String text) {
        if (TextUtils.isEmpty(imageUrl)) {
            finishWithError("缺少图片地址");
            return;
        }
        ImageLoader.loadBitmap(imageUrl, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bitmap);
                    WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                    weiboMultiMessage.imageObject = imageObject;
                    TextObject textObject = new TextObject();
                    textObject.text = text;
                    weiboMultiMessage.textObject = textObject;
                    sendMessage(weiboMultiMessage);
                }
            }

            @Override
            public void onLoadFailed() {
                finishWithError("分享失败");
            }
        });
    }

    private void sendMessage(WeiboMultiMessage weiboMultiMessage) {
        // Only sends the message. The outcome comes back later, through onNewIntent and the
        // WbShareCallback methods.
        shareHandler.shareMessage(weiboMultiMessage, false);
    }

    /**
     * Reports a failure found before sending, then finishes so the activity does not stay open.
     */
    private void finishWithError(String message) {
        if (ShareConfig.callback != null)
            ShareConfig.callback.onFailure(SharePlatform.SINAWEIBO, new ShareError(message));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WbSdk must be installed with the app key, redirect URL and scope before WbShareHandler
        // is created and registered. The share dispatch below relies on both.
        String appKey = ShareConfig.appKeys.getSinaAppKey();
        String redirectUrl = ShareConfig.appKeys.getSinaRedirectUrl();
        String scope = ShareConfig.appKeys.getSinaScope();
        WbSdk.install(this, new AuthInfo(this, appKey,
                redirectUrl, scope));

        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // A missing "type" means 1. "text" is read once for all types: the body for type 1, the
        // caption for types 2–4; the webpage path does not use it.
        int type = getIntent().getIntExtra("type", 1);
        String text = getIntent().getStringExtra("text");

        switch (type) {
            case 1: {
                shareText(text);
                break;
            }
            case 2: {
                int imageResId = getIntent().getIntExtra("imageRes", 0);
                shareImageResource(imageResId, text);
                break;
            }
            case 3: {
                String imagePath = getIntent().getStringExtra("imagePath");
                shareImageFile(imagePath, text);
                break;
            }
            case 4: {
                String imageUrl = getIntent().getStringExtra("imageUrl");
                shareImageUrl(imageUrl, text);
                break;
            }
            case 5: {
                String title = getIntent().getStringExtra("title");
                String desc = getIntent().getStringExtra("desc");
                String url = getIntent().getStringExtra("url");
                // thumb_type 0, the default, uses the app icon; 1 decodes "thumb_resId"; 2 loads
                // "thumb_url"; 3 decodes "thumb_file". Any other value, or a "type" outside 1–5,
                // matches no case, so nothing is sent.
                int thumbType = getIntent().getIntExtra("thumb_type", 0);
                switch (thumbType) {
                    case 0:
                        shareWebpage(title, desc, url);
                        break;
                    case 1: {
                        int thumbResId = getIntent().getIntExtra("thumb_resId", 0);
                        shareWebpageResIcon(title, desc,
                                url, thumbResId);
                        break;
                    }
                    case 2: {
                        String thumbUrl = getIntent().getStringExtra("thumb_url");
                        shareWebpageImageUrl(title, desc, url, thumbUrl);
                        break;
                    }
                    case 3: {
                        String thumbFile = getIntent().getStringExtra("thumb_file");
                        shareWebpageFile(title, desc, url, new File(thumbFile));
                        break;
                    }
                }

                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Gives the result intent to shareHandler with this activity as the callback; shareHandler
        // then calls one of the three methods below.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * Each of the three outcome callbacks reports once to ShareConfig.callback, if it is set, and
     * then finishes the activity.
     */
    @Override
    public void onWbShareCancel() {
        if (ShareConfig.callback != null)
            ShareConfig.callback.onCancel(SharePlatform.SINAWEIBO);
        finish();
    }

    @Override
    public void onWbShareFail() {
        if (ShareConfig.callback != null)
            ShareConfig.callback.onFailure(SharePlatform.SINAWEIBO,
                    new ShareError("分享失败"));
        finish();
    }

    @Override
    public void onWbShareSuccess() {
        if (ShareConfig.callback != null)
            ShareConfig.callback.onSuccess(SharePlatform.SINAWEIBO);
        finish();
    }
}
