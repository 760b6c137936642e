/*
 * Builds the magazine tab from four independent server requests, each filling one section of a
 * single inflated layout. onCreateView inflates the layout, stores the four section views in
 * fields and wires the three "more" buttons to their list screens. onActivityCreated, which the
 * fragment lifecycle runs after onCreateView, then starts loadCover, loadGuide, loadLatestMagazine
 * and loadVideos. Each callback writes only to its own view field, so the order in which responses
 * arrive does not matter. An unsuccessful response or a failed call leaves that section as the
 * layout inflated it.
 */
package cn.sylatec.waike.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.activity.MagazineHotActivity;
import cn.sylatec.waike.activity.MagazineListActivity;
import cn.sylatec.waike.activity.MagazinePrevActivity;
import cn.sylatec.waike.activity.NewsListActivity;
import cn.sylatec.waike.adapter.item2.VideoItemAdapter2;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.CMSPagingListMessage;
import cn.sylatec.waike.model.MagazineCurrent;
import cn.sylatec.waike.model.MagazineDetail;
import cn.sylatec.waike.model.NewsMessage;
import cn.sylatec.waike.widget.GuideItemView;
import cn.sylatec.waike.widget.MagazineCoverView;
import cn.sylatec.waike.widget.MagazineItemView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微刊
 *
 */
public class MagazineTabFragment extends Fragment {

    /**
     * These four views are assigned in onCreateView and read only inside the load callbacks, so
     * they must be set before any load method is called.
     */
    private MagazineCoverView coverView;
    private GuideItemView guideItem;
    private RecyclerView videoList;
    private MagazineItemView magazineItem;

    /**
     * Requests page 1 with up to 10 articles for tag 33221 and shows them in a horizontal row; the
     * RecyclerView is given a layout manager and adapter only when at least one article comes
     * back.
     */
    private void loadVideos() {
        ServiceFactory.createApiService(getContext())
            .getArticlesByTag(33221, 1, 10)
            .enqueue(new Callback<CMSBeanMessage<NewsMessage>>() {
                @Override
                public void onResponse(Call<CMSBeanMessage<NewsMessage>> call, Response<CMSBeanMessage<NewsMessage>> response) {
                    if (response.isSuccessful()) {
                        CMSBeanMessage<NewsMessage> message = response.body();
                        // The body's own success flag is checked as well as the HTTP status,
                        // because a 2xx response can still carry an unsuccessful message.
                        if (message != null && message.success) {
                            List<ArticleBean> list = message.bean.articles;
                            if (list != null && !list.isEmpty()) {
                                VideoItemAdapter2 adapter = new VideoItemAdapter2();
                                // The adapter receives the same tag id that was requested, 33221,
                                // alongside the articles.
                                adapter.setArticles(list, 33221);
                                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                                // Horizontal orientation makes the videos scroll sideways in one
                                // row instead of stacking down the page.
                                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                videoList.setLayoutManager(manager);
                                videoList.setAdapter(adapter);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CMSBeanMessage<NewsMessage>> call, Throwable t) {
                }
            });
    }

    /**
     * getLatestJournal(1, 1) asks for a single entry, and only the list's first element is shown.
     */
    private void loadLatestMagazine() {
        ServiceFactory.createApiService(getContext())
            .getLatestJournal(1, 1)
            .enqueue(new Callback<CMSPagingListMessage<MagazineDetail>>() {
                @Override
                public void onResponse(Call<CMSPagingListMessage<MagazineDetail>> call, Response<CMSPagingListMessage<MagazineDetail>> response) {
                    if (response.isSuccessful()) {
                        CMSPagingListMessage<MagazineDetail> message = response.body();
                        if (message != null && message.list != null && !message.list.isEmpty()) {
                            // Only element 0 is displayed; an empty or null list skips both the
                            // view update and the click listener.
                            final MagazineDetail magazine = message.list.get(0);
                            magazineItem.setMagazine(magazine);
                            magazineItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The magazine is declared final so this anonymous listener
                                    // can capture it; a click opens its detail screen by id with a
                                    // fixed title.
                                    ArticleDetailActivity.startWithTitle(getContext(), magazine.id, "最新热点");
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Call<CMSPagingListMessage<MagazineDetail>> call, Throwable t) {
                }
            });
    }

    private void loadGuide() {
        // Page 1 with size 1 fetches a single article of tag 33219, the same tag the more_guide
        // button opens as a full list.
        ServiceFactory.createApiService(getContext())
            .getArticlesByTag(33219, 1, 1)
            .enqueue(new Callback<CMSBeanMessage<NewsMessage>>() {
                @Override
                public void onResponse(Call<CMSBeanMessage<NewsMessage>> call, Response<CMSBeanMessage<NewsMessage>> response) {
                    if (response.isSuccessful()) {
                        CMSBeanMessage<NewsMessage> message = response.body();
                        if (message != null && message.success) {
                            List<ArticleBean> list = message.bean.articles;
                            if (list != null && !list.isEmpty()) {
                                // Only the first article is shown and bound to the click, which
                                // opens its detail screen by id.
                                final ArticleBean articleBean = list.get(0);
                                guideItem.setArticle(articleBean);
                                guideItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ArticleDetailActivity.start(getContext(), articleBean.id);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CMSBeanMessage<NewsMessage>> call, Throwable t) {
                }
            });
    }

    private void loadCover() {
        // The response body is handed straight to the cover view, and the button listener is
        // attached in the same step.
        ServiceFactory.createApiService(getContext())
            .getCurrentMagazine()
            .enqueue(new Callback<MagazineCurrent>() {
                @Override
                public void onResponse(Call<MagazineCurrent> call, Response<MagazineCurrent> response) {
                    if (response.isSuccessful()) {
                        MagazineCurrent magazine = response.body();
                        coverView.setMagazine(magazine);
                        // Both callbacks receive the magazine from the cover view; the list button
                        // needs it, while the previous-issues button ignores it.
                        coverView.setOnMagazineBtnListenerr(new MagazineCoverView.CoverButtonListener() {
                            @Override
                            public void onListClick(MagazineCurrent magazineCurrent) {
                                // The list screen is started with the magazine object, so the
                                // click does nothing when it is null.
                                if (magazineCurrent != null) {
                                    MagazineListActivity.start(getContext(), magazineCurrent);
                                }
                            }

                            @Override
                            public void onPrevClick(MagazineCurrent magazineCurrent) {
                                MagazinePrevActivity.start(getContext());
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<MagazineCurrent> call, Throwable t) {
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_tab_magazine, container, false);
        coverView = (MagazineCoverView) root.findViewById(R.id.cover_view);
        root.findViewById(R.id.more_guide)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full list for tag 33219, the tag that loadGuide previews with one
                    // article.
                    NewsListActivity.start(getContext(), 33219, true, false, getString(R.string.guide_name));
                }
            });
        guideItem = (GuideItemView) root.findViewById(R.id.guide_item);
        root.findViewById(R.id.more_video)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full list for tag 33221, the tag that loadVideos previews in the
                    // horizontal row.
                    NewsListActivity.start(getContext(), 33221, true, true, getString(R.string.video_latest));
                }
            });
        videoList = (RecyclerView) root.findViewById(R.id.video_item);
        root.findViewById(R.id.more_hot)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MagazineHotActivity.start(getContext());
                }
            });
        magazineItem = (MagazineItemView) root.findViewById(R.id.magazine_item);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All four calls are enqueued at once and run concurrently; none waits for another.
        loadCover();
        loadGuide();
        loadLatestMagazine();
        loadVideos();
    }
}
