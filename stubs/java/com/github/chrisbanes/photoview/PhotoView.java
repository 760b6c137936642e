/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served): a plain ImageView that
 * shows the whole picture, without the pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No pinch or double-tap zoom here, unlike PhotoView; only FIT_CENTER is set.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
