/*
 * Loads one fixed tag's rows in a single request of up to 500 and turns each row into an
 * IndexModel keyed by the first pinyin letter of its title. It sorts them, shows them in a list,
 * and builds a letter sidebar from the keys that occur so the user can jump to a section. There is
 * no paging: load-more is switched off, and both the first display and pull-to-refresh call
 * loadExperts. loadExperts replaces the shared model list in place and rebuilds the sidebar.
 * Tapping a row opens the expert detail screen by id.
 */
package cn.sylatec.waike.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.adapter.ExpertIndexAdapter;
import cn.sylatec.waike.api.ApiService;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.IndexModel;
import cn.sylatec.waike.model.NewsMessage;
import cn.sylatec.waike.util.PinyinUtils;
import cn.sylatec.waike.util.ToastUtils;
import cn.sylatec.waike.view.SideBar;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 大咖列表页
 */
public class ExpertListFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private ExpertIndexAdapter adapter;
    /**
     * Shared with the adapter, so it is refilled with clear and addAll rather than reassigned.
     */
    private List<IndexModel> indexModels;
    /**
     * Made visible only after a successful load has set its letters.
     */
    private SideBar sideBar;

    /**
     * The TreeSet removes duplicates and sorts in String order. For example, keys A, C, A, # give
     * ["#", "A", "C"], because '#' sorts before capital letters. An empty list gives an empty
     * array.
     */
    private String[] getSortLetters(List<IndexModel> indexModel) {
        TreeSet<String> letters = new TreeSet<>();
        for (IndexModel model : indexModel) {
            letters.add(model.sortLetter);
        }
        return letters.toArray(new String[letters.size()]);
    }

    /**
     * Null input, an empty list and null entries all produce no models; the result is never null.
     */
    private List<IndexModel> buildIndexModels(List<ArticleBean> articles) {
        List<IndexModel> models = new ArrayList<>();
        if (articles != null && !articles.isEmpty()) {
            for (ArticleBean article : articles) {
                if (article != null) {
                    IndexModel indexModel = new IndexModel();
                    indexModel.id = article.id;
                    indexModel.name = article.title;

                    String pinyin = PinyinUtils.toPinyin(article.title);
                    // An empty pinyin (from an empty or blank title) has no first letter, so it goes
                    // under "#".
                    String firstLetter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

                    // Only a capital A to Z keeps its own section; a digit or symbol goes to "#".
                    // For example, pinyin "zhang" gives "Z", and "3d" gives "#".
                    indexModel.sortLetter = firstLetter.matches("[A-Z]") ? firstLetter.toUpperCase() : "#";
                    indexModel.spell = pinyin;
                    models.add(indexModel);
                }
            }
        }
        // Sorted by IndexModel's own ordering, so the adapter's letter positions follow that
        // order.
        Collections.sort(models);
        return models;
    }

    private void loadExperts() {
        ApiService apiService = ServiceFactory.createApiService(getContext());
        // The tag id and the single page of 500 are fixed. Rows past the first 500 are never
        // requested.
        apiService.getArticlesByTag(32580, 1, 500)
                .enqueue(new Callback<CMSBeanMessage<NewsMessage>>() {
                    @Override
                    public void onFailure(Call<CMSBeanMessage<NewsMessage>> call, Throwable t) {
                        // A failed request stops the spinner too, so a pull can ask again, and tells
                        // the user.
                        refreshLayout.setRefreshing(false);
                        ToastUtils.showToast(getContext(), R.string.network_error_try_again);
                    }

                    @Override
                    public void onResponse(Call<CMSBeanMessage<NewsMessage>> call, Response<CMSBeanMessage<NewsMessage>> response) {
                        if (response.isSuccessful()) {
                            CMSBeanMessage<NewsMessage> msg = response.body();
                            if (msg != null && msg.success) {
                                // Only bean.articles is read, which is the field getArticlesByTag
                                // fills.
                                List<ArticleBean> articles = msg.bean.articles;
                                List<IndexModel> models = buildIndexModels(articles);
                                // The old entries are replaced only after a good response, so a
                                // failure keeps the current list and sidebar.
                                indexModels.clear();
                                indexModels.addAll(models);
                                String[] letters = getSortLetters(models);
                                sideBar.setLetters(letters);
                                sideBar.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Runs for every response, including an HTTP error or success false, so a
                        // later pull can start again.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_expert, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        listView = (LoadMoreListView) root.findViewById(R.id.loadmore_listview);
        sideBar = (SideBar) root.findViewById(R.id.expert_list_sidebar);
        TextView dialog = (TextView) root.findViewById(R.id.expert_list_dialog);
        
        sideBar.setTextView(dialog);
        // Jumping is left to the sidebar, so the list's own fast-scroll thumb is turned off.
        listView.setFastScrollEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExperts();
            }
        });

        // Everything arrives in one request, so the end-of-list load trigger is disabled.
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndexModel indexModel = (IndexModel) parent.getItemAtPosition(position);
                ArticleDetailActivity.startExpert(getContext(), indexModel.id);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // row starts with it, and the list then stays where it is.
                int position = adapter.positionForLetter(letter.charAt(0));
                if (position != -1)
                    listView.setSelection(position);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView has set listView, so the adapter can be attached.
        indexModels = new ArrayList<>();
        adapter = new ExpertIndexAdapter(getActivity(), indexModels);
        listView.setAdapter(adapter);

        // Posted so the spinner appears after layout for the first load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadExperts();
    }
}
