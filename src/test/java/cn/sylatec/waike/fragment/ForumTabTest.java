/*
 * Robolectric tests of the forum tab screens, run against the content server that TabTestSupport
 * starts from the shipped data, sometimes with extra articles or tags added. Each test hosts a
 * fragment, or starts NewsListActivity from an intent the code fired, and then idles the main
 * looper with waitUntil until the server's answers show up as rows. The tests check tab titles and
 * row contents, and paging at 20 rows per page when the list reaches its end. They also check how
 * a pull-to-refresh, successful or failed, affects the next page request, and what a failed load
 * shows. A click is checked through the next started intent, and after each test every started
 * activity and the server are stopped.
 */
package cn.sylatec.waike.fragment;

import static cn.sylatec.waike.fragment.TabTestSupport.addArticle;
import static cn.sylatec.waike.fragment.TabTestSupport.host;
import static cn.sylatec.waike.fragment.TabTestSupport.nextStarted;
import static cn.sylatec.waike.fragment.TabTestSupport.shippedData;
import static cn.sylatec.waike.fragment.TabTestSupport.startContent;
import static cn.sylatec.waike.fragment.TabTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.activity.NewsListActivity;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.TagBean;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForumTabTest {

    /**
     * Set by each test that serves data; aFailedLoadStopsTheSpinnerAndSaysSo never assigns it,
     * hence the null check in stop(), and failRefreshAfterTwoPages swaps in a new server.
     */
    private StubServer server;

    @After
    public void stop() {
        // Runs after every test, including failed ones, so no activity or server from one test is
        // still alive in the next.
        TabTestSupport.closeActivities();
        if (server != null) server.stop();
    }

    private static ListView list(View root) {
        // The pager pages, ArticleListFragment, TopicsFragment and NewsListActivity are all looked
        // up through this one id.
        return (ListView) root.findViewById(R.id.loadmore_listview);
    }

    /**
     * The pager holds three tabs, and its first page lists the news of tag 32579, whose rows open
     * ArticleDetailActivity.
     */
    @Test
    public void forumShowsThreePagesAndTheFirstTagsNewsThatOpenTheArticle() throws Exception {
        server = startContent(shippedData());
        AppCompatActivity activity = host(new ForumPagerFragment());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("资讯", tabs.getTabAt(0).getText().toString());
        assertEquals("专题", tabs.getTabAt(1).getText().toString());
        assertEquals("指南", tabs.getTabAt(2).getText().toString());

        // Tag 32579 holds three articles in the shipped data.
        waitUntil(() -> list(activity.findViewById(R.id.pager)) != null
                && list(activity.findViewById(R.id.pager)).getChildCount() == 3);
        ListView news = list(activity.findViewById(R.id.pager));
        // getItemAtPosition returns the adapter's ArticleBean, so the title below is compared
        // against the data the row was built from.
        ArticleBean first = (ArticleBean) news.getItemAtPosition(0);
        assertEquals(5002, first.id);
        View row = news.getChildAt(0);
        assertEquals(first.title, ((TextView) row.findViewById(R.id.article_list_item_title)).getText().toString());
        // The row shows only the article's date, in year-month-day form.
        assertEquals("2019-01-05", ((TextView) row.findViewById(R.id.article_list_item_date)).getText().toString());

        // performItemClick runs the list's item listener for position 0; Robolectric does not
        // launch the activity, so nextStarted reads the intent that was fired.
        news.performItemClick(row, 0, 0);
        assertEquals(ArticleDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * 25 articles under one tag load as 20 rows, then 5 more at the end; after a refresh, the end
     * must bring page two again.
     */
    @Test
    public void newsListLoadsPageTwoAtItsEndAgainAfterARefresh() throws Exception {
        JsonObject data = shippedData();
        // With no shipped article under tag 40100, this gives 25 articles: a full first page of 20
        // and a second page of 5, which ends the list.
        for (int i = 1; i <= 25; i++) {
            addArticle(data, 9000 + i, "资讯 " + i, 40100);
        }
        server = startContent(data);
        // start only fires an intent from the hosting activity; the test picks it up and starts
        // NewsListActivity itself.
        NewsListActivity.start(host(new ForumPagerFragment()), 40100, true, false, "资讯列表");
        Intent intent = nextStarted();
        NewsListActivity activity = TabTestSupport.start(NewsListActivity.class, intent);
        assertEquals("资讯列表", activity.getTitle().toString());

        final ListView news = list(activity.findViewById(android.R.id.content));
        waitUntil(() -> news.getAdapter() != null && news.getCount() >= 20);
        assertEquals(20, news.getAdapter().getCount());
        // Selecting row 19, the last of the first page, scrolls the list to its end, which
        // requests page two; the wait ends once 25 rows are there and the loading footer is gone.
        news.setSelection(19);
        waitUntil(() -> news.getCount() == 25 && news.getFooterViewsCount() == 0);
        // Row 24 is article 9025, the last one added, so page two came after page one in order.
        assertEquals(9025, ((ArticleBean) news.getItemAtPosition(24)).id);

        // A pull down brings back the first page; its end asks for page two again.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a pull would call it, with the spinner set on first as a pull
        // leaves it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh is over once the code turns the spinner off.
        waitUntil(() -> !refresh.isRefreshing());
        // Passes only if the refresh replaced the rows with page one and the end then asks for
        // page two again: 20 + 5 = 25 rows, not 45.
        news.setSelection(19);
        waitUntil(() -> news.getCount() == 25 && news.getFooterViewsCount() == 0);
    }

    /**
     * A refresh that fails leaves the loaded rows, so the next end must ask for the page after
     * them, both in an article list and in the topics list.
     */
    @Test
    public void afterAFailedRefreshTheEndAsksThePageAfterTheRows() throws Exception {
        JsonObject data = shippedData();
        JsonArray tags = data.getAsJsonArray("tags");
        // Each pass adds one article to tag 40100 and one tag copy with tagid 50001 to 50045, so
        // the list holds 45 articles and the topics list 3 + 45 = 48 topics.
        for (int i = 1; i <= 45; i++) {
            addArticle(data, 9000 + i, "资讯 " + i, 40100);
            // deepCopy makes each copy a separate object, so setting its tagid changes neither
            // tags[0] nor the earlier copies.
            JsonObject tag = tags.get(0).deepCopy().getAsJsonObject();
            tag.addProperty("tagid", 50000 + i);
            tags.add(tag);
        }
        server = startContent(data);
        // Tag 40100 holds 45 articles, and 48 topics are "waike": the third page completes each.
        failRefreshAfterTwoPages(data, host(ArticleListFragment.newInstance(true, 40100, false)), 45);
        failRefreshAfterTwoPages(data, host(new TopicsFragment()), 48);
    }

    /**
     * Loads two pages (20, then 40 rows), runs a refresh while no server answers, then serves the
     * data again and scrolls to the end; rows is the full total, reached only by asking for page
     * three, e.g. 40 + 5 = 45 articles or 40 + 8 = 48 topics.
     */
    private void failRefreshAfterTwoPages(JsonObject data, AppCompatActivity activity, int rows) throws Exception {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        final ListView list = list(refresh);
        waitUntil(() -> list.getCount() == 20);
        list.setSelection(19);
        waitUntil(() -> list.getCount() == 40 && list.getFooterViewsCount() == 0);
        // With the server stopped, the refresh request fails, since the client's requests go
        // through this server as proxy.
        server.stop();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        // A new server; startContent points the proxy at it again before the end is reached.
        server = startContent(data);
        list.setSelection(39);
        // Waiting for any change from 40 rather than for rows means a wrong page fails on the
        // assertion below instead of timing out.
        waitUntil(() -> list.getCount() != 40 && list.getFooterViewsCount() == 0);
        assertEquals(rows, list.getCount());
    }

    /**
     * A topic row shows the topic's name and article count, and clicking it opens NewsListActivity
     * with that topic's articles.
     */
    @Test
    public void aTopicOpensItsArticles() throws Exception {
        server = startContent(shippedData());
        AppCompatActivity activity = host(new TopicsFragment());
        // The fragment is added to android.R.id.content, so its list is looked up from there.
        final ListView topics = list(activity.findViewById(android.R.id.content));
        // Three of the four topics belong to "waike".
        waitUntil(() -> topics.getChildCount() == 3);
        TagBean guide = (TagBean) topics.getItemAtPosition(0);
        assertEquals(33219, guide.tagid);
        View row = topics.getChildAt(0);
        assertEquals("外科指南", ((TextView) row.findViewById(R.id.topics_list_item_title)).getText().toString());
        // The total is the topic's article count followed by 篇文章.
        assertEquals("2篇文章", ((TextView) row.findViewById(R.id.topics_list_item_total)).getText().toString());

        // The click fires an intent for NewsListActivity, which the test then starts itself from
        // that intent.
        topics.performItemClick(row, 0, 0);
        Intent intent = nextStarted();
        NewsListActivity list = TabTestSupport.start(NewsListActivity.class, intent);
        assertEquals("专题", list.getTitle().toString());
        final ListView articles = list(list.findViewById(android.R.id.content));
        waitUntil(() -> articles.getChildCount() == 2);
        assertEquals(5001, ((ArticleBean) articles.getItemAtPosition(0)).id);
        assertEquals(5002, ((ArticleBean) articles.getItemAtPosition(1)).id);
    }

    /**
     * A request to a stopped server must end the spinner, leave the list empty and show a toast.
     */
    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // Nothing listens on the proxy port any more, so the request fails.
        startContent(shippedData()).stop();
        AppCompatActivity activity = host(ArticleListFragment.newInstance(true, 32579, false));
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // The first idle runs the posted setRefreshing(true); only the failure turns it off again.
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(0, list(refresh).getCount());
        // ShadowToast records the last toast shown, so the network error message can be read
        // without a window.
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
    }
}
