/*
 * Downloads an image URL into a Bitmap on an RxJava io thread and reports the result to a
 * BitmapCallback on the Android main thread.
 */
package cn.sylatec.library.share.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程下载网络图片，在主线程回调结果
 */

public class ImageLoader {

  public static void loadBitmap(String url, final BitmapCallback callback) {
    // Observable.just throws NullPointerException at once for a null url, before anything reaches
    // the callback.
    Observable.just(url).subscribeOn(Schedulers.io()).map(new Function<String, Bitmap>() {
      @Override
      public Bitmap apply(String url) {
        try {
          InputStream stream = new URL(url).openStream();
          try {
            // decodeStream returns null for data it can't decode. RxJava 2 rejects a null from
            // map, so that case also ends in onError rather than onBitmapLoaded.
            return BitmapFactory.decodeStream(stream);
          } finally {
            stream.close();
          }
        } catch (IOException e) {
          // Wraps the checked IOException so it can leave apply and arrive at onError.
          throw Exceptions.propagate(e);
        }
      }
    })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Bitmap>() {
          // The Disposable is dropped, so a started load cannot be cancelled.
          @Override
          public void onSubscribe(Disposable disposable) {
          }

          @Override
          public void onError(Throwable throwable) {
            if (callback != null) {
              callback.onLoadFailed();
            }
          }

          @Override
          public void onComplete() {
          }

          @Override
          public void onNext(Bitmap bitmap) {
            deliverBitmap(bitmap);
          }

          public void deliverBitmap(Bitmap bitmap) {
            if (callback != null) {
              callback.onBitmapLoaded(bitmap);
            }
          }
        });
  }
}
