/*
 * Shows a paged list of magazine articles from getLatestJournal, with pull-to-refresh and
 * load-more at the end of the list. refresh and loadMore set the shared pageBean counter and the
 * refreshing field, then loadPage requests the current page and size. Its callback either replaces
 * the list (refresh) or appends to it (load-more), then stops whichever indicator started the
 * call. onCreate must build pageBean, the list and the adapter before its first refresh, because
 * the listeners and callbacks read them.
 */
package cn.sylatec.waike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.adapter.MagazineDetailAdapter;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.CMSPagingListMessage;
import cn.sylatec.waike.model.MagazineDetail;
import cn.sylatec.waike.model.PageBean;
import cn.sylatec.waike.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MagazineHotActivity extends BaseActivity {

    /**
     * Cleared and refilled in place and never reassigned, so each change is followed by
     * notifyDataSetChanged on the adapter built over it.
     */
    private ArrayList<MagazineDetail> magazines;
    private MagazineDetailAdapter adapter;
    /**
     * True while the latest request is a refresh and false for load-more; loadPage reads it once
     * per request.
     */
    private boolean refreshing;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView loadMoreListView;
    private PageBean pageBean;

    public static void start(Context context) {
        Intent intent = new Intent(context, MagazineHotActivity.class);
        context.startActivity(intent);
    }

    /**
     * The callback uses the refreshing flag as it was when the call was made, so a refresh or
     * load-more started meanwhile does not change how this page is merged. A successful response
     * with no body is dropped without touching the list or either indicator; an unsuccessful one is
     * a failure. A failure puts the page counter back (PageBean.restoreAfterFailure).
     */
    private void loadPage(final PageBean pageBean) {
        final boolean refreshing = this.refreshing;
        // Captured so a failure restores the page that was actually requested, even if the counter
        // moves before the callback runs.
        final int page = pageBean.getCurrent();
        final Call<CMSPagingListMessage<MagazineDetail>> magazineCall = ServiceFactory.createApiService(this)
                .getLatestJournal(pageBean.getCurrent(), pageBean.getSize());
        magazineCall.enqueue(new Callback<CMSPagingListMessage<MagazineDetail>>() {
            @Override
            public void onResponse(Call<CMSPagingListMessage<MagazineDetail>> call,
                                   Response<CMSPagingListMessage<MagazineDetail>> response) {
                if (response.isSuccessful()) {
                    CMSPagingListMessage<MagazineDetail> pagingListMessage = response.body();
                    if (pagingListMessage == null) {
                        return;
                    }
                    // The total is kept in pageBean, which loadMore asks through isLastPage before
                    // each further request.
                    pageBean.setTotal(pagingListMessage.total);
                    // On refresh the old rows are cleared first, so the list holds only the new
                    // first page; on load-more the page is appended.
                    if (refreshing) {
                        magazines.clear();
                    }
                    magazines.addAll(pagingListMessage.list);
                    adapter.notifyDataSetChanged();
                    if (refreshing) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        loadMoreListView.onLoadMoreComplete();
                    }
                } else {
                    // onFailure never reads its throwable, so null is passed here.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<CMSPagingListMessage<MagazineDetail>> call, Throwable t) {
                pageBean.restoreAfterFailure(page, refreshing, magazines.size());
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                } else {
                    loadMoreListView.onLoadMoreComplete();
                }
                ToastUtils.showToast(MagazineHotActivity.this, R.string.network_error_try_again);
            }
        });
    }


    private void refresh() {
        pageBean.setCurrent(1);
        refreshing = true;
        loadPage(pageBean);
    }

    private void loadMore() {
        // When the last page is reached no request is sent, but the footer still has to be told
        // that loading is over.
        if (!pageBean.isLastPage()) {
            // Called before loadPage, which reads getCurrent to choose the page to request.
            pageBean.getNextPage();
            refreshing = false;
            loadPage(pageBean);
        } else {
            //已经加载完所有的数据了
            loadMoreListView.onLoadMoreComplete();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.loadmore_listview);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });


        loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MagazineDetail detail = (MagazineDetail) parent.getItemAtPosition(position);
                // An empty string is passed as the type name for items on this screen.
                ArticleDetailActivity.startMagazine(MagazineHotActivity.this, detail.id, "");
            }
        });

        pageBean = new PageBean();
        magazines = new ArrayList<>();
        adapter = new MagazineDetailAdapter(this, magazines);
        loadMoreListView.setAdapter(adapter);

        // Posting defers the spinner until the layout is attached, a common way to make it appear
        // when set from onCreate; the refresh below stops it in its callback.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        refresh();
    }
}
