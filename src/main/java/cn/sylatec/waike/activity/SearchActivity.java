/*
 * Shows one category of search results for the keyword passed in the start intent, paging them
 * from the API ten at a time into a load-more list. loadFirstPage and loadNextPage move the shared
 * PageBean and then call requestResults. Its async callback replaces or extends the results list
 * the adapter renders, and ends the list's load-more state. A click opens the detail screen that
 * matches the category.
 */
package cn.sylatec.waike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.adapter.SearchAdapter;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.CMSPagingListMessage;
import cn.sylatec.waike.model.PageBean;
import cn.sylatec.waike.model.SearchBean;
import cn.sylatec.waike.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {
    private SearchAdapter adapter;
    private List<SearchBean> results;
    private LoadMoreListView listView;

    private String category;
    private String keyword;

    /**
     * Page cursor shared by both loaders and the response callback; the callback stores the server
     * total here so isLastPage can stop further paging.
     */
    private PageBean page = new PageBean();

    public static void start(Context context, String category, String keyword) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("category", category);
        i.putExtra("keyword", keyword);
        context.startActivity(i);
    }

    /**
     * refresh true means a first-page load that replaces the rows; false means a load-more that
     * appends. A failed call or an unsuccessful body leaves the rows unchanged.
     */
    private void requestResults(final boolean refresh, int current, int size) {
        ServiceFactory.createApiService(this).searchByCategory(category, keyword, current, size).enqueue(new retrofit2.Callback<CMSPagingListMessage<SearchBean>>() {
            @Override
            public void onResponse(Call<CMSPagingListMessage<SearchBean>> call, Response<CMSPagingListMessage<SearchBean>> response) {
                if (response.isSuccessful()) {
                    CMSPagingListMessage<SearchBean> body = response.body();

                    if (body != null && body.success) {
                        page.setTotal(body.total);
                        if (refresh) {
                            // Clearing only on refresh keeps the earlier pages when more are
                            // loaded.
                            results.clear();
                        }
                        results.addAll(body.list);
                        adapter.notifyDataSetChanged();
                    }
                }

                // Only load-more requests put the list into its loading state, so only they end
                // it, even when the body reports failure.
                if (!refresh) {
                    listView.onLoadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<CMSPagingListMessage<SearchBean>> call, Throwable t) {
                if (!refresh) {
                    listView.onLoadMoreComplete();
                }
                ToastUtils.showToast(SearchActivity.this, R.string.network_error_try_again);
            }
        });
    }

    private void loadNextPage() {
        // A null or empty keyword means nothing was searched, so no request is sent.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (!page.isLastPage()) {
            page.getNextPage();
            requestResults(false, page.getCurrent(), page.getSize());
        } else {
            // With no pages left, the load-more state is ended at once and no request is made.
            listView.onLoadMoreComplete();
        }
    }

    private void loadFirstPage() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // Restarts at page 1; requestResults with refresh true then clears the old rows before
        // adding the new ones.
        page.setCurrent(1);
        requestResults(true, page.getCurrent(), page.getSize());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Must be set before loadFirstPage runs so the first request asks for 10 rows.
        page.setSize(10);

        category = getIntent().getStringExtra("category");
        keyword = getIntent().getStringExtra("keyword");

        setTitle(keyword);

        listView = (LoadMoreListView) findViewById(R.id.search_activity_list);

        results = new ArrayList<>();
        adapter = new SearchAdapter(this, results, category);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchBean article = (SearchBean) parent.getItemAtPosition(position);

                // Each category opens its own detail entry point; any other category value makes
                // the click do nothing.
                if (category.equals("dynamic")) {
                    ArticleDetailActivity.startDynamic(SearchActivity.this, article.id);
                } else if (category.equals("magazine")) {
                    ArticleDetailActivity.startMagazine(SearchActivity.this, article.id, "");
                } else if (category.equals("video")) {
                    ArticleDetailActivity.startVideo(SearchActivity.this, article.id, null);
                }
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        // Runs the first request as soon as the list, adapter and listeners are in place.
        loadFirstPage();
    }
}
