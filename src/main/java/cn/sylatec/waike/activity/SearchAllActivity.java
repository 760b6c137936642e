/*
 * Live search across all categories. Each text change in the toolbar SearchView stores the keyword
 * and asks the API for results grouped by category. buildItems flattens those groups into one list
 * of title, article and "more" rows. A MultiTypeAdapter renders that list through one delegate
 * registered per item class. Replies for an outdated keyword are dropped, and closing the
 * SearchView finishes the screen.
 */
package cn.sylatec.waike.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import multitype.Items;
import multitype.MultiTypeAdapter;

import cn.sylatec.waike.R;
import cn.sylatec.waike.adapter.item.MagazineItem;
import cn.sylatec.waike.adapter.item.MagazineItemDelegate;
import cn.sylatec.waike.adapter.item.MoreDelegate;
import cn.sylatec.waike.adapter.item.MoreItem;
import cn.sylatec.waike.adapter.item.NewsItem;
import cn.sylatec.waike.adapter.item.NewsItemDelegate;
import cn.sylatec.waike.adapter.item.TitleDelegate;
import cn.sylatec.waike.adapter.item.TitleItem;
import cn.sylatec.waike.adapter.item.VideoDelegate;
import cn.sylatec.waike.adapter.item.VideoItem;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.SearchBean;
import cn.sylatec.waike.model.SearchTypeBean;
import cn.sylatec.waike.view.SpaceItemDecoration;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchAllActivity extends BaseActivity {
    /**
     * This is the same list instance handed to the adapter in onCreate. Refreshes change it in
     * place, so it must not be reassigned.
     */
    private Items items = new Items();

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    /**
     * For each group that has articles, it adds a TitleItem, then one item per article, then a
     * MoreItem carrying the category, title and keyword. Example: a magazine group with 2 articles
     * and a video group with none give Title, Magazine, Magazine, More, which is 4 items.
     */
    private Items buildItems(List<SearchTypeBean> resultList, String keyword) {
        Items items = new Items();

        if (resultList != null) {
            for (SearchTypeBean result : resultList) {
                String title = result.title;
                String category = result.category;

                List<SearchBean> articles = result.list;
                // Groups with a null or empty list add no rows at all, not even a title.
                if (articles == null || articles.isEmpty()) {
                    continue;
                }

                items.add(new TitleItem(title));

                Object target;

                for (SearchBean article : articles) {
                    // Reset for each article so that a category outside the three cases adds
                    // nothing, rather than adding the previous item again.
                    target = null;

                    switch (category) {
                        case "magazine":
                            target = new MagazineItem(article);
                            break;
                        case "dynamic":
                            target = new NewsItem(article);
                            break;
                        case "video":
                            target = new VideoItem(article);
                            break;
                    }

                    if (target != null) {
                        items.add(target);
                    }
                }

                //增加"查看更多"按钮
                MoreItem more = new MoreItem(category, title, keyword);
                // A group whose category matches no case still gets its title and more rows, with
                // no articles between them.
                items.add(more);
            }
        }

        return items;
    }

    public static void start(Context context) {
        Intent i = new Intent(context, SearchAllActivity.class);
        context.startActivity(i);
    }

    /**
     * query holds the initial text from the "query" extra. keyword holds the latest typed text,
     * read by loadSearchTypes and by its callback.
     */
    private String query;
    private String keyword;

    private void loadSearchTypes() {
        // Captures the keyword this request was sent for, so the callback can compare it with the
        // keyword current when the reply arrives.
        final String searched = keyword;
        ServiceFactory.createApiService(SearchAllActivity.this).getSearchTypes(keyword, 3).enqueue(new retrofit2.Callback<CMSBeanMessage<List<SearchTypeBean>>>() {
            @Override
            public void onResponse(Call<CMSBeanMessage<List<SearchTypeBean>>> call, Response<CMSBeanMessage<List<SearchTypeBean>>> response) {
                // An answer for a keyword that has since changed is dropped.
                if (response.isSuccessful() && TextUtils.equals(searched, keyword)) {
                    CMSBeanMessage<List<SearchTypeBean>> message = response.body();
                    if (message != null && message.success) {
                        // Cleared and refilled in place so the adapter keeps working on the list
                        // it was given.
                        items.clear();
                        items.addAll(buildItems(message.bean, keyword));
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // Failures are ignored, and the previous results stay on screen.
            @Override
            public void onFailure(Call<CMSBeanMessage<List<SearchTypeBean>>> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        String query = getIntent().getStringExtra("query");
        // A missing extra becomes an empty string, so the later isEmpty check covers both cases.
        this.query = query == null ? "" : query;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Each class that buildItems can produce needs a delegate registered here before any rows
        // appear.
        adapter = new MultiTypeAdapter(items);
        adapter.register(TitleItem.class, new TitleDelegate());
        adapter.register(NewsItem.class, new NewsItemDelegate());
        adapter.register(VideoItem.class, new VideoDelegate());
        adapter.register(MagazineItem.class, new MagazineItemDelegate());
        adapter.register(MoreItem.class, new MoreDelegate());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SpaceItemDecoration decoration = new SpaceItemDecoration(this);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null && searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
                // Opens the field expanded so the user can type at once.
                searchView.setIconified(false);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Submitting only drops focus, because searching already happens on every
                        // text change.
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Every change, including clearing the field, sends a request. Replies may
                        // arrive out of order, which the keyword check in the callback handles.
                        keyword = newText;

                        loadSearchTypes();

                        return true;
                    }
                });

                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        // Closing the search field leaves the screen.
                        finish();
                        return true;
                    }
                });

                if (!TextUtils.isEmpty(query)) {
                    // setQuery with submit false still triggers onQueryTextChange, so the initial
                    // query starts the first search through the listener installed above.
                    searchView.setQuery(query, false);
                }
            }
        }

        // Returning true makes the inflated menu show.
        return true;
    }
}
