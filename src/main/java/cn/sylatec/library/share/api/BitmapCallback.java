package cn.sylatec.library.share.api;

import android.graphics.Bitmap;

/**
 * 网络图片加载结果回调
 */
public interface BitmapCallback {

  void onBitmapLoaded(Bitmap bitmap);

  void onLoadFailed();
}
