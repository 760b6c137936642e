/*
 * Passes touch events to ViewPager but catches an IllegalArgumentException thrown by either
 * handler. The event is then reported as not taken, so the gesture stays with the page instead of
 * ending the app.
 */
package cn.sylatec.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for pages that zoom with their own gestures (PhotoView): a multi-touch gesture that
 * the page has taken over can leave the pager with a pointer index it no longer has, which the
 * pager then ignores instead of crashing.
 */
public class NestingViewPager extends ViewPager {

    public NestingViewPager(Context context) {
        super(context);
    }

    public NestingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event to the child page.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Reported as not consumed by the pager.
            return false;
        }
    }
}
