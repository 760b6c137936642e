/*
 * Loads a thumbnail into an ImageView with Glide after rewriting the URL from "small.1" to
 * "small.3", and skips the load when the Activity is destroyed.
 */
package cn.sylatec.waike.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import cn.sylatec.waike.GlideApp;
import cn.sylatec.waike.R;

public class ImageUtils {
    /**
     * url must not be null, since replace is called on it. A URL without "small.1" is loaded as it
     * is.
     */
    public static void loadThumbnail(Context context, String url, ImageView imageView) {
        if (!isContextAlive(context)) {
            return;
        }

        // 将URL中的 small.1 替换为 small.3
        String thumbUrl = url.replace("small.1", "small.3");

        // The same drawable serves as placeholder and error image, so a failed load looks like one
        // still in progress.
        GlideApp.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.load_picture)
                .error(R.drawable.load_picture)
                .into(imageView);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isContextAlive(Context context) {
        // Same check as in BannerImageLoader: Activities are taken as alive below API 17, where
        // isDestroyed() does not exist.
        return !(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed();
    }
}
