/*
 * Tests the all-category search screen and the per-category list it opens, against a ContentServer
 * loaded from a JSON file and reached through StubServer as a proxy. Every answered request bumps
 * the shared counter; tests read it to see whether a search was sent, and awaitAnswered waits on
 * it. Results are checked by walking the view tree for TextViews and the SearchView. The
 * tall-screen qualifier lets the RecyclerView lay out every result row at once, which texts and
 * the last-child lookup rely on.
 */
package cn.sylatec.waike.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.waike.R;
import stubs.ContentServer;
import stubs.StubServer;

/** Search over a small data set: 12 news articles and 1 journal article with 缝合, 1 video without. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchAllActivityTest {

    private StubServer server;
    /**
     * Incremented on the server's thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        final ContentServer content = new ContentServer(new File("src/test/resources/search_content.json"));
        // Counts the requests answered.
        server = new StubServer().route(ContentServer.HOST, exchange -> {
            content.handle(exchange);
            requests.incrementAndGet();
        });
        server.start(0);
        server.useAsProxy();
        SsoAccount.getInstance(RuntimeEnvironment.getApplication()).setCheckedOnce(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void keywordMatchingTwoCategoriesShowsEachWithItsMoreRow() throws Exception {
        SearchAllActivity activity = Robolectric.setupActivity(SearchAllActivity.class);
        searchView(activity).setQuery("缝合", false);
        waitForAnswers();

        // The journal category comes first with its one article (title, author, issue) and its
        // more row. Then come news, limited to three title and date pairs, and its more row. The
        // video has no match and adds nothing. texts keeps only shown, non-empty TextViews.
        assertEquals(listOf("期刊", "可吸收缝合材料的比较", "张华", "2026 Vol. 46(1)", "查看更多期刊",
                "动态", "缝合技术要点 1", "2026-01-01", "缝合技术要点 2", "2026-01-02",
                "缝合技术要点 3", "2026-01-03", "查看更多动态"), texts(activity.findViewById(R.id.recyclerView)));
    }

    @Test
    public void moreRowOpensTheCategoryListWhichLoadsItsNextPage() throws Exception {
        SearchAllActivity all = Robolectric.setupActivity(SearchAllActivity.class);
        searchView(all).setQuery("缝合", false);
        waitForAnswers();
        RecyclerView results = (RecyclerView) all.findViewById(R.id.recyclerView);
        // The last laid-out child is the news category's "查看更多动态" row, so this opens the news
        // list.
        results.getChildAt(results.getChildCount() - 1).findViewById(R.id.more).performClick();

        Intent intent = shadowOf(all).getNextStartedActivity();
        SearchActivity category = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitForAnswers();
        ListView list = (ListView) category.findViewById(R.id.search_activity_list);
        assertEquals("缝合", category.getTitle().toString());
        // The first page brings 10 rows and reaching the footer loads page two with the other 2,
        // so 10 + 2 = 12 once footer rows are subtracted.
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Position 11 is the twelfth article, which came from the second page.
        list.performItemClick(list.getChildAt(11), 11, 11);
        Intent article = shadowOf(category).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
    }

    @Test
    public void anAnswerForAKeywordSinceChangedIsDropped() throws Exception {
        SearchAllActivity activity = Robolectric.setupActivity(SearchAllActivity.class);
        searchView(activity).setQuery("缝合", false);
        // The main looper is not idled here, so the answer for 缝合 is received but stays queued.
        awaitAnswered(1);
        // The answer for 缝合 is handled after the text has changed; the new search finds no server.
        server.stop();
        searchView(activity).setQuery("缝合术", false);
        // Idling now delivers the stale answer after the keyword has changed, and it must be
        // ignored; the new request fails, so nothing is shown.
        waitForAnswers();

        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void keywordWithoutMatchShowsNothing() throws Exception {
        SearchAllActivity activity = Robolectric.setupActivity(SearchAllActivity.class);
        searchView(activity).setQuery("胰腺", false);
        waitForAnswers();

        // Exactly one request was sent for the keyword, and its empty answer leaves no rows.
        assertEquals(1, requests.get());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void categoryListWithEmptyKeywordSendsNoRequest() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("category", "dynamic").putExtra("keyword", "");
        Robolectric.buildActivity(SearchActivity.class, intent).setup();
        waitForAnswers();

        // An empty keyword means the list never asks the server at all.
        assertEquals(0, requests.get());
    }

    @Test
    public void categoryListShowsNothingOnAnErrorAnswer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("category", "unknown").putExtra("keyword", "缝合");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitForAnswers();

        // The request is answered but carries an error envelope, so the adapter holds no rows and
        // no footer either.
        assertEquals(1, requests.get());
        ListView list = (ListView) activity.findViewById(R.id.search_activity_list);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void categoryListEndsItsFooterAndSaysSoWhenTheNextPageFails() throws Exception {
        // The second page's connection is closed without an answer.
        final ContentServer content = new ContentServer(new File("src/test/resources/search_content.json"));
        server.route(ContentServer.HOST, exchange -> {
            // Matches the page parameter of the second request only; the first page is still
            // served normally.
            if (exchange.getRequestURI().getQuery().contains("pge=2")) {
                throw new IOException("dropped");
            }
            content.handle(exchange);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("category", "dynamic").putExtra("keyword", "缝合");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitForAnswers();

        ListView list = (ListView) activity.findViewById(R.id.search_activity_list);
        // Only the 10 rows of page one remain, with the footer removed, and the failure is
        // reported by a toast.
        assertEquals(10, list.getCount());
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheSearchViewLeaves() {
        SearchAllActivity activity = Robolectric.setupActivity(SearchAllActivity.class);
        // The close button of the appcompat SearchView, pressed while the query is empty.
        searchView(activity).findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the first SearchView in depth-first order and throws if the window contains none.
     */
    private static SearchView searchView(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), SearchView.class, found);
        return (SearchView) found.get(0);
    }

    /**
     * Texts come back in depth-first order, which follows the layout order the expected lists are
     * written in.
     */
    private static List<String> texts(View root) {
        List<View> found = new ArrayList<>();
        collect(root, TextView.class, found);
        List<String> texts = new ArrayList<>();
        for (View view : found) {
            if (view.isShown() && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Pre-order walk: a parent is added before its children, and a ViewGroup that matches is still
     * searched further.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Gives an ArrayList so that assertEquals compares element by element with the list from
     * texts.
     */
    private static List<String> listOf(String... texts) {
        List<String> list = new ArrayList<>();
        for (String text : texts) {
            list.add(text);
        }
        return list;
    }

    /**
     * Polls for at most 250 × 20 ms = 5 s and returns quietly on timeout. It never idles the main
     * looper, so answers stay queued until the caller drains them.
     */
    private void awaitAnswered(int count) throws InterruptedException {
        for (int i = 0; i < 250 && requests.get() < count; i++) {
            Thread.sleep(20);
        }
    }

    /** Network answers come on OkHttp's thread and reach the views through the main looper. */
    private static void waitForAnswers() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}
