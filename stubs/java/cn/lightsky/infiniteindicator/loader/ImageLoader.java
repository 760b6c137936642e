/*
 * Stand-in for the InfiniteIndicator carousel library (not served): loads a page's image into its view.
 */
package cn.lightsky.infiniteindicator.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void load(Context context, ImageView imageView, String url);
}
