/*
 * Turns reaching the end of the list into one load-more request. onScroll checks that the last row
 * is visible and that no request is running or was already made for these rows; it then shows a
 * progress footer and calls the listener. The caller must answer each request with
 * onLoadMoreComplete, which clears the loading flag and removes the footer. Any change to the
 * adapter's rows re-arms the end through the registered observer.
 */
package cn.sylatec.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its OnLoadMoreListener for the next page when the last row comes into view,
 * and shows a loading footer until onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set false to stop all further requests, however the list is scrolled.
     */
    private boolean canLoadMore = true;
    private boolean loading;
    // The end of the same rows asks once; a new page or a refresh changes the rows, and the end
    // asks again.
    private boolean askedAtThisEnd;
    /**
     * Registered on each adapter passed to setAdapter, so any notifyDataSetChanged clears
     * askedAtThisEnd and the new last row can ask again.
     */
    private final DataSetObserver rowsChanged = new DataSetObserver() {
        @Override
        public void onChanged() {
            askedAtThisEnd = false;
        }
    };
    private FrameLayout footer;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footer = new FrameLayout(context);
        footer.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The view is its own scroll listener; another setOnScrollListener call would replace it,
        // and no request would ever be made.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(rowsChanged);
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void onLoadMoreComplete() {
        loading = false;
        removeFooterView(footer);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks only when the last row is visible. With rows 5 to 10 of 11 shown, 5 + 6 = 11 is not
        // below 11, so it asks; with 12 rows it returns. An empty list never asks.
        if (onLoadMoreListener == null || !canLoadMore || loading || totalItemCount == 0
                || askedAtThisEnd || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        // Both flags are set before the footer is added and the listener runs, so scroll events
        // raised meanwhile return early.
        loading = true;
        askedAtThisEnd = true;
        // Added with no data and not selectable; onLoadMoreComplete removes it again.
        addFooterView(footer, null, false);
        onLoadMoreListener.onLoadMore();
    }
}
