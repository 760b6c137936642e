package cn.sylatec.library.share.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import b.a.d.g;
import b.a.l;
import b.a.s;

import java.io.IOException;
import java.net.URL;

/**
 * 在后台线程下载网络图片，在主线程回调结果
 */

public class ImageLoader {

  /**
   * Download and decode run on the scheduler given to subscribeOn. Both callbacks run on the one
   * given to observeOn.
   */
  public static void loadBitmap(String url, final BitmapCallback callback) {
    l.just(url).subscribeOn(b.a.i.a_2.b()).map(new g<String, Bitmap>() {
      @Override
      public Bitmap a(String url) {
        try {
          return BitmapFactory.decodeStream(new URL(url).openStream());
        } catch (IOException e) {
          throw b.a.c.b_2.a(e);
        }
      }
    })
        .observeOn(b.a.a.b.a_2.a())
        .subscribe(new s() {
          // The subscription handle is discarded, so a started load cannot be cancelled from here.
          @Override
          public void onSubscribe(b.a.b.b_2 disposable) {
          }

          @Override
          public void onError(Throwable throwable) {
            // With a null callback, both outcomes are silently dropped.
            if (callback != null) {
              callback.onLoadFailed();
            }
          }

          @Override
          public void onComplete() {
          }

          @Override
          public void onNext(Object bitmap) {
            deliverBitmap((Bitmap) bitmap);
          }

          public void deliverBitmap(Bitmap bitmap) {
            if (callback != null) {
              callback.onBitmapLoaded(bitmap);
            }
          }
        });
  }
}
