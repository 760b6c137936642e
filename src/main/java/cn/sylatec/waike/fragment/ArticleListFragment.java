/*
 * Shows one tag's articles as a list that pages on demand, fetched with Retrofit either by tag or
 * as special articles, as the arguments choose. onCreate reads the arguments and onCreateView
 * wires pull-to-refresh to refresh() and scrolling to the end to loadNextPage(). onActivityCreated
 * then builds the shared list, page state and adapter and starts the first refresh. Both paths go
 * through requestPage, which on success either replaces or extends the shared article list and
 * records the server's total, then stops whichever indicator it started. Tapping a row opens the
 * detail screen as a video or an article.
 */
package cn.sylatec.waike.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.adapter.ArticleListAdapter;
import cn.sylatec.waike.api.ApiService;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.NewsMessage;
import cn.sylatec.waike.model.PageBean;
import cn.sylatec.waike.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 资讯，视频列表
 */
public class ArticleListFragment extends Fragment {

    /**
     * Paging state: current page, page size and server total. It is created in onActivityCreated,
     * so refresh and loadNextPage must not run before that.
     */
    private PageBean page;
    /**
     * True selects getArticlesByTag and reads bean.articles; false selects getSpecialArticles and
     * reads bean.list.
     */
    private boolean isArticleType;
    /**
     * Passed to the adapter, and chooses startVideo or startArticle on a tap.
     */
    private boolean isVideo;
    private int tagId;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same list object the adapter was given, so it is only cleared and appended in place,
     * never replaced.
     */
    private ArrayList<ArticleBean> articles;
    private ArticleListAdapter adapter;
    private LoadMoreListView listView;

    /**
     * The values go into the argument Bundle under "type", "isVideo" and "tag_id", and onCreate
     * reads them back by those same keys.
     */
    public static ArticleListFragment newInstance(boolean isArticleType, int tagId, boolean isVideo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("type", isArticleType);
        bundle.putBoolean("isVideo", isVideo);
        bundle.putInt("tag_id", tagId);
        ArticleListFragment listFragment = new ArticleListFragment();
        listFragment.setArguments(bundle);
        return listFragment;
    }

    /**
     * isRefresh decides two things: whether a successful result clears the list before appending,
     * and which indicator (swipe spinner or load-more footer) is stopped afterwards.
     */
    private void requestPage(final boolean isRefresh, int tagId, final int current, int size) {
        ApiService apiService = ServiceFactory.createApiService(getContext());
        Call<CMSBeanMessage<NewsMessage>> call = isArticleType ?
                apiService.getArticlesByTag(tagId, current, size) :
                apiService.getSpecialArticles(tagId, current, size);

        call.enqueue(new Callback<CMSBeanMessage<NewsMessage>>() {
            @Override
            public void onFailure(Call<CMSBeanMessage<NewsMessage>> call, Throwable t) {
                // A failed request puts the page back. It ends its indicator too, or the list could
                // never ask again, and tells the user.
                page.restoreAfterFailure(current, isRefresh, articles.size());
                if (isRefresh)
                    refreshLayout.setRefreshing(false);
                else
                    listView.onLoadMoreComplete();
                ToastUtils.showToast(getContext(), R.string.network_error_try_again);
            }

            @Override
            public void onResponse(Call<CMSBeanMessage<NewsMessage>> call, Response<CMSBeanMessage<NewsMessage>> response) {
                if (response.isSuccessful()) {
                    CMSBeanMessage<NewsMessage> msg = response.body();
                    if (msg != null && msg.success) {
                        // The two endpoints return rows under different fields of the same message
                        // type, so the field follows the same flag that chose the call.
                        List<ArticleBean> pageArticles = isArticleType ? msg.bean.articles : msg.bean.list;
                        // The total feeds page.isLastPage(), which decides whether later scrolls
                        // make another request.
                        page.setTotal(msg.bean.rowcount);
                        // Clearing happens only after a good response, so a failed refresh leaves
                        // the rows already shown.
                        if (isRefresh) articles.clear();

                        articles.addAll(pageArticles);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Reached for every response, including an HTTP error or success false. In those
                // cases the list is unchanged and no toast is shown, but the indicator still
                // stops.
                if (isRefresh)
                    refreshLayout.setRefreshing(false);
                else
                    listView.onLoadMoreComplete();
            }
        });
    }

    /**
     * The page number is advanced before the request; onFailure hands it to the page state to
     * undo. On the last page no request is made, but onLoadMoreComplete still runs so the footer's
     * loading state ends.
     */
    private void loadNextPage() {
        if (!page.isLastPage()) {
            page.getNextPage();
            requestPage(false, tagId, page.getCurrent(), page.getSize());
        } else {
            listView.onLoadMoreComplete();
        }
    }

    /**
     * Starts again from page 1. For example, after pages 1 to 3 are shown, a pull sets current to
     * 1, and a successful response clears the list and leaves only page 1's rows.
     */
    private void refresh() {
        page.setCurrent(1);
        requestPage(true, tagId, page.getCurrent(), page.getSize());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        listView = (LoadMoreListView) root.findViewById(R.id.loadmore_listview);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes through the adapter's getItem and is cast to ArticleBean.
                // The tag id is passed on as text.
                ArticleBean articleBean = (ArticleBean) parent.getItemAtPosition(position);
                if (isVideo) {
                    ArticleDetailActivity.startVideo(getContext(), articleBean.id, String.valueOf(tagId));
                } else {
                    ArticleDetailActivity.startArticle(getContext(), articleBean.id, String.valueOf(tagId));
                }
            }
        });
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isArticleType = getArguments().getBoolean("type");
            isVideo = getArguments().getBoolean("isVideo");
            tagId = getArguments().getInt("tag_id");
        }
    }

    /**
     * The list and adapter are created here because listView, set in onCreateView, must already
     * exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        articles = new ArrayList<>();
        page = new PageBean();
        adapter = new ArticleListAdapter(getActivity(), articles, isVideo);
        listView.setAdapter(adapter);

        // Posted so the spinner is switched on after the layout is attached, making it visible
        // during the first load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        refresh();
    }
}
