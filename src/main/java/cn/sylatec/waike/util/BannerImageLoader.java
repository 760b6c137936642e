/*
 * Loads banner images for the infinite indicator library through Glide with a cross-fade, but
 * skips the load when the Activity has been destroyed, because Glide rejects loads for a destroyed
 * Activity.
 */
package cn.sylatec.waike.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import cn.sylatec.waike.GlideApp;

public class BannerImageLoader implements cn.lightsky.infiniteindicator.loader.ImageLoader {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isContextAlive(Context context) {
        // Non-Activity contexts always count as alive. Below API 17, where Activity.isDestroyed()
        // does not exist, an Activity also counts as alive.
        return !(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed();
    }

    @Override
    public void load(Context context, ImageView imageView, String url) {
        // Returning early leaves the ImageView as it was, with no placeholder set.
        if (!isContextAlive(context)) {
            return;
        }
        GlideApp.with(context)
                .load(url)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
