/*
 * A text row for the about page that forwards taps to a link listener.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One row of the about page; a tap opens its link.
 */
public class DXYAboutItemView extends TextView {

    public DXYAboutItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Padding is in raw pixels: 24 above and 24 below the text.
        setPadding(0, 24, 0, 24);
    }

    /**
     * Replaces any click listener set earlier; the listener is called on every tap.
     */
    public void setOnLinkClickListener(final OnLinkClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLinkClick();
            }
        });
    }

    public interface OnLinkClickListener {
        void onLinkClick();
    }
}
