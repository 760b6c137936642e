/*
 * Shares text, images or a webpage link to QQ or Qzone from the extras of the intent that started
 * this activity. The static starters put "type", "isQZone" and the payload into an intent;
 * onCreate reads them back, stores qzoneMode and picks a path using "type" and, for webpages,
 * "thumb_type". Images given as a resource id or a remote URL are first written to a cache file on
 * an io thread, and the local path comes back on the main thread. Every path that gets that far
 * builds a Bundle and passes it, with the shared listener, to one of three Tencent entry points.
 * onActivityResult hands Tencent's result to that listener.
 */
package cn.sylatec.library.share.api.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sylatec.library.share.AppRes;
import cn.sylatec.library.share.ShareConfig;
import cn.sylatec.library.share.SharePlatform;
import cn.sylatec.library.share.config.ShareError;
import cn.sylatec.library.share.image.ShareImageFile;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

/**
 * Transient activity that performs one QQ or Qzone share, chosen by the "type" extra. It finishes
 * as soon as a result or error is reported, and every outcome goes to ShareConfig.callback when
 * one is set.
 */
public class DXYQQShareActivity extends Activity {
    /**
     * Set once in onCreate from "isQZone", before any share starts. The listener reads it to pick
     * QZONE or QQ; finishWithError uses its own isQZone argument instead.
     */
    private boolean qzoneMode;

    /**
     * Sends type 1. For QQ (isQZone false) shareText does not share and reports a failure at once,
     * so only Qzone carries plain text.
     */
    public static void startShareText(Context context, boolean isQZone, String text) {
        Intent intent = new Intent(context, DXYQQShareActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("isQZone", isQZone);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    /**
     * Always sets thumb_type 2, so onCreate puts thumbUrl into the Tencent bundle as the image URL
     * as it is, without downloading it. The other thumbnail sources need an intent with thumb_type
     * 0, 1 or 3.
     */
    public static void startShareWebpage(Context context, boolean isQZone, String title, String desc, String url, String thumbUrl) {
        Intent intent = new Intent(context, DXYQQShareActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("isQZone", isQZone);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("url", url);
        intent.putExtra("thumb_type", 2);
        intent.putExtra("thumb_url", thumbUrl);
        context.startActivity(intent);
    }

    /**
     * One listener serves all three Tencent entry points and onActivityResult. Each callback
     * finishes the activity, so only the first outcome of a launch reaches ShareConfig.callback.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // The platform comes from qzoneMode, so Qzone shares report QZONE and all others
            // report QQ.
            SharePlatform platform = qzoneMode ? SharePlatform.QZONE : SharePlatform.QQ;
            if (ShareConfig.callback != null)
                ShareConfig.callback.onCancel(platform);
            finish();
        }

        @Override
        public void onComplete(Object response) {
            SharePlatform platform = qzoneMode ? SharePlatform.QZONE : SharePlatform.QQ;
            if (ShareConfig.callback != null)
                ShareConfig.callback.onSuccess(platform);
            finish();
        }

        @Override
        public void onError(UiError error) {
            SharePlatform platform = qzoneMode ? SharePlatform.QZONE : SharePlatform.QQ;
            if (ShareConfig.callback != null)
                ShareConfig.callback.onFailure(platform,
                        new ShareError(error.errorMessage));
            finish();
        }
    };

    /**
     * Uses the app's launcher icon as the thumbnail, through the same cache-file path as an
     * explicit resource id.
     */
    private void shareWebpage(boolean isQZone, String title, String desc, String url) {
        shareWebpageResIcon(isQZone, title, desc,
                url, getApplicationInfo().icon);
    }

    /**
     * Tencent takes image paths, not resource ids, so the resource is saved to a cache file first.
     * map runs on an io thread and the Observer runs on the main thread, where the bundle is built
     * and Tencent is called. If saving throws, onError reports a failure and finishes.
     */
    private void shareWebpageResIcon(final boolean isQZone, final String title, final String desc, final String url, int resId) {
        Observable.just(resId)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, File>() {
                    @Override
                    public File apply(Integer resourceId) {
                        return ShareImageFile.saveResourceToCache(DXYQQShareActivity.this, resourceId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(File file) {
                        onFileReady(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        finishWithError(isQZone, "分享失败");
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onFileReady(File file) {
                        // A null or missing file ends the share with a failure; the webpage is not
                        // sent without a thumbnail.
                        if (file == null || !file.exists()) {
                            finishWithError(isQZone, "分享失败");
                            return;
                        }
                        shareWebpageUrl(isQZone, title, desc,
                                url, file.getPath());
                    }
                });
    }

    /**
     * Only the path is used; unlike the cache-file route, nothing checks that the file exists.
     */
    private void shareWebpageFile(boolean isQZone, String title, String desc, String url, File file) {
        String path = file.getPath();
        shareWebpageUrl(isQZone, title, desc, url, path);
    }

    /**
     * Both branches set the same req_type, title, summary and targetUrl. They differ in the image.
     * Qzone gets a one-element list under "imageUrl". QQ gets a single string under "imageUrl",
     * plus appName read from the app's string resources.
     */
    private void shareWebpageUrl(boolean isQZone, String title, String desc, String url, String thumbPath) {
        Bundle bundle = new Bundle();
        if (isQZone) {
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", desc);
            bundle.putString("targetUrl", url);

            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(thumbPath);
            bundle.putStringArrayList("imageUrl", imageUrls);
            shareToQzone(bundle);
        } else {
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", desc);
            bundle.putString("targetUrl", url);
            String appName = getString(AppRes.StringRes.app_name);
            bundle.putString("appName", appName);
            bundle.putString("imageUrl", thumbPath);
            shareToQQ(bundle);
        }
    }

    /**
     * Qzone text goes through publishToQzone with only a summary. QQ has no text path here and
     * reports a failure for platform QQ.
     */
    private void shareText(boolean isQZone, String text) {
        if (isQZone) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 3);
            bundle.putString("summary", text);
            shareImage(bundle);
        } else {
            finishWithError(false, "不支持分享到QQ");
        }
    }

    /**
     * Uses the same io-to-main pipeline as shareWebpageResIcon, but the cached file ends in
     * shareImageFile instead of a webpage bundle.
     */
    private void shareImageResource(boolean isQZone, int resId) {
        Observable.just(resId)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, File>() {
                    @Override
                    public File apply(Integer resourceId) {
                        return ShareImageFile.saveResourceToCache(DXYQQShareActivity.this, resourceId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(File file) {
                        onFileReady(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        finishWithError(isQZone, "分享失败");
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onFileReady(File file) {
                        if (file == null || !file.exists()) {
                            finishWithError(isQZone, "分享失败");
                            return;
                        }
                        shareImageFile(isQZone, file.getPath());
                    }
                });
    }

    /**
     * Qzone gets publishToQzone with the path under "imageUrl". QQ gets shareToQQ with the path
     * under "imageLocalUrl" plus appName. Type 3 in onCreate passes "imagePath" straight here,
     * with no existence check.
     */
    private void shareImageFile(boolean isQZone, String imagePath) {
        if (isQZone) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 3);
            bundle.putString("imageUrl", imagePath);
            shareImage(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("imageLocalUrl", imagePath);
            String appName = getString(AppRes.StringRes.app_name);
            bundle.putString("appName", appName);
            bundle.putInt("req_type", 5);
            shareToQQ(bundle);
        }
    }

    /**
     * Downloads the URL to a cache file on an io thread and passes the local path to
     * shareImageFile. Both platforms therefore receive a local file, never the remote URL.
     */
    private void shareImageUrl(final boolean isQZone, String imageUrl) {
        Observable.just(imageUrl)
                .subscribeOn(Schedulers.io())    // 指定后续操作的线程
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String url) {
                        return ShareImageFile.downloadToCache(DXYQQShareActivity.this, url);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(File file) {
                        onFileReady(file);
                    }

                    public void onComplete() {

                    }

                    public void onError(Throwable e) {
                        // A download exception, like a null or missing file below, reports a
                        // failure for the platform given by isQZone.
                        finishWithError(isQZone, "分享失败");
                    }

                    public void onFileReady(File file) {
                        if (file == null || !file.exists()) {
                            finishWithError(isQZone, "分享失败");
                            return;
                        }
                        shareImageFile(isQZone, file.getPath());
                    }
                });
    }

    /**
     * A new Tencent instance is made on each call from ShareConfig.appKeys. ShareConfig.appKeys
     * must be non-null before any share reaches this point.
     */
    private void shareToQQ(Bundle bundle) {
        Tencent mTencent = Tencent.createInstance(ShareConfig.appKeys.getQqAppId(), this);
        mTencent.shareToQQ(this, bundle, shareListener);
    }

    private void shareToQzone(Bundle bundle) {
        Tencent mTencent = Tencent.createInstance(ShareConfig.appKeys.getQqAppId(), this);
        mTencent.shareToQzone(this, bundle, shareListener);
    }

    private void shareImage(Bundle bundle) {
        Tencent mTencent = Tencent.createInstance(ShareConfig.appKeys.getQqAppId(), this);
        mTencent.publishToQzone(this, bundle, shareListener);
    }

    /**
     * Used for failures found before Tencent is called, so ShareConfig.callback still hears of the
     * failure and the activity does not stay open.
     */
    private void finishWithError(boolean isQZone, String message) {
        if (ShareConfig.callback != null)
            ShareConfig.callback.onFailure(isQZone ? SharePlatform.QZONE :
                    SharePlatform.QQ, new ShareError(message));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent delivers the share outcome through the activity result. Forwarding it lets
        // shareListener fire its single callback and finish.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults: a missing "type" means 1 (text) and a missing "isQZone" means QQ. An intent
        // with no extras therefore goes to shareText for QQ and fails at once.
        int type = getIntent().getIntExtra("type", 1);
        qzoneMode = getIntent().getBooleanExtra("isQZone", false);
        switch (type) {
            case 1: {
                String text = getIntent().getStringExtra("text");
                shareText(qzoneMode, text);
                break;
            }
            case 2: {
                // A missing "imageRes" gives 0, which goes through the cache-save pipeline like
                // any other id.
                int imageResId = getIntent().getIntExtra("imageRes", 0);
                shareImageResource(qzoneMode, imageResId);
                break;
            }
            case 3: {
                String imageFile = getIntent().getStringExtra("imagePath");
                shareImageFile(qzoneMode, imageFile);
                break;
            }
            case 4: {
                String imageUrl = getIntent().getStringExtra("imageUrl");
                shareImageUrl(qzoneMode, imageUrl);
                break;
            }
            case 5: {
                String title = getIntent().getStringExtra("title");
                String desc = getIntent().getStringExtra("desc");
                String url = getIntent().getStringExtra("url");
                // thumb_type 0, the default, uses the app icon; 1 uses "thumb_resId"; 2 uses
                // "thumb_url" as given; 3 uses "thumb_file". Any other value, or a "type" outside
                // 1–5, matches no case, so no share starts and no callback fires.
                int thumbType = getIntent().getIntExtra("thumb_type", 0);
                switch (thumbType) {
                    case 0:
                        shareWebpage(qzoneMode, title, desc, url);
                        break;
                    case 1: {
                        int thumbResId = getIntent().getIntExtra("thumb_resId", 0);
                        shareWebpageResIcon(qzoneMode, title, desc,
                                url, thumbResId);
                        break;
                    }
                    case 2: {
                        String thumbUrl = getIntent().getStringExtra("thumb_url");
                        shareWebpageUrl(qzoneMode, title, desc, url, thumbUrl);
                        break;
                    }
                    case 3: {
                        String thumbFile = getIntent().getStringExtra("thumb_file");
                        shareWebpageFile(qzoneMode, title, desc, url, new File(thumbFile));
                        break;
                    }
                }

                break;
            }
        }
    }
}
