/*
 * Stand-in for the InfiniteIndicator carousel library (not served): a pager of banner images that
 * loads each page through the ImageLoader and reports a click on a page.
 */
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lightsky.infiniteindicator.loader.ImageLoader;
import cn.lightsky.infiniteindicator.page.BaseBanner;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager itself here, so its children are the page images; the library's view wraps a pager
 * and a page indicator.
 */
public class InfiniteIndicator extends ViewPager {

    private final List<BaseBanner> pages = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnPageClickListener onPageClickListener;

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Exactly the banner count, with no wrap-around or auto-play, unlike the library's
                // looping carousel.
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final BaseBanner page = pages.get(position);
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setContentDescription(page.getTitle());
                if (imageLoader != null) imageLoader.load(container.getContext(), imageView, page.getImageUrl());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPageClickListener != null) onPageClickListener.onPageClick(page);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    /** Replaces the pages with the given ones. */
    public void notifyDataChange(List<BaseBanner> banners) {
        pages.clear();
        pages.addAll(banners);
        getAdapter().notifyDataSetChanged();
    }
}
