/*
 * Shows a paged list of tags fetched by the prefix "waike", with pull-to-refresh and load-more at
 * the bottom. The tags list is shared with the adapter: loadTags changes it in place, then
 * notifies the adapter. page tracks the current page number, page size and server total. refresh
 * goes back to page 1 and replaces the list, while loadNextPage moves forward and appends. Every
 * request ends exactly one indicator, chosen by the replaceable flag, whether it succeeds or
 * fails.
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
import cn.sylatec.waike.activity.NewsListActivity;
import cn.sylatec.waike.adapter.TagAdapter;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.CMSPagingListMessage;
import cn.sylatec.waike.model.PageBean;
import cn.sylatec.waike.model.TagBean;
import cn.sylatec.waike.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 专题
 *
 */
public class TopicsFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;

    private TagAdapter adapter;
    private ArrayList<TagBean> tags;
    private PageBean page;

    /**
     * replaceable true means a refresh, which clears the list before adding; false appends.
     * current is captured so the failure path can give it back to page.
     */
    private void loadTags(final boolean replaceable, final int current, int size) {
        ServiceFactory.createApiService(getContext())
            .getTagsByPrefix(current, size, "waike")
            .enqueue(new Callback<CMSPagingListMessage<TagBean>>() {
                @Override
                public void onResponse(Call<CMSPagingListMessage<TagBean>> call,
                    Response<CMSPagingListMessage<TagBean>> response) {
                    if (response.isSuccessful()) {
                        CMSPagingListMessage<TagBean> tagBeanCMSPagingListMessage = response.body();
                        if (tagBeanCMSPagingListMessage != null && tagBeanCMSPagingListMessage.success) {
                            // The total is recorded even when the returned list is empty, so
                            // page.isLastPage can use it on the next load-more.
                            page.setTotal(tagBeanCMSPagingListMessage.total);
                            List<TagBean> list = tagBeanCMSPagingListMessage.list;
                            // An empty or null page leaves tags untouched, so a refresh that
                            // returns nothing keeps the rows already shown.
                            if (list != null && list.size() > 0) {
                                if (replaceable) {
                                    tags.clear();
                                }
                                tags.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // This runs after every response, successful or not, so the spinner or
                    // load-more footer never stays active.
                    if (replaceable) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        listView.onLoadMoreComplete();
                    }
                }

                @Override
                public void onFailure(Call<CMSPagingListMessage<TagBean>> call, Throwable t) {
                    // A failed request puts the page back. It ends its indicator too, or the list
                    // could never ask again, and tells the user.
                    page.restoreAfterFailure(current, replaceable, tags.size());
                    if (replaceable) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        listView.onLoadMoreComplete();
                    }
                    ToastUtils.showToast(getContext(), R.string.network_error_try_again);
                }
            });
    }

    private void refresh() {
        // Page 1 is set before loadTags reads page.getCurrent(), so a refresh always starts from
        // the first page.
        page.setCurrent(1);
        loadTags(true, page.getCurrent(), page.getSize());
    }

    private void loadNextPage() {
        if (!page.isLastPage()) {
            // Called for its effect on page; its return value is unused, and loadTags then reads
            // page.getCurrent() for the request.
            page.getNextPage();
            loadTags(false, page.getCurrent(), page.getSize());
        } else {
            // Past the last page no request is sent, but the load-more state is still ended so the
            // list is not left waiting.
            listView.onLoadMoreComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topics, container, false);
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
                // The row comes back from the adapter and is cast to TagBean; a null item does
                // nothing on click.
                TagBean tag = (TagBean) parent.getItemAtPosition(position);
                if (tag != null) {
                    // Opens the news list for the tapped tag's id with a fixed title.
                    NewsListActivity.start(getContext(), tag.tagid, false, false, "专题");
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same ArrayList instance is given to the adapter, so later changes in loadTags reach
        // the adapter through notifyDataSetChanged.
        tags = new ArrayList<>();
        adapter = new TagAdapter(getActivity(), tags);
        listView.setAdapter(adapter);

        // page must exist before refresh below, since refresh and both callbacks read and write
        // it.
        page = new PageBean();

        // Posted so the spinner is turned on after the view has been attached and laid out, not
        // during setup.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // refresh is called directly rather than through the listener, which is why the indicator
        // is switched on by hand above.
        refresh();
    }
}
