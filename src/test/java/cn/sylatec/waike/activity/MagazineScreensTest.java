/*
 * Tests the magazine tab and the screens it opens against ContentServer, which answers from a JSON
 * file. Each test must set stubs, through serve() or its own StubServer, before tearDown stops it.
 * serve() writes the data to a temporary file and wraps the handler so the hot list's page
 * requests are recorded and one chosen page can fail. Screens opened through open() are destroyed
 * in tearDown so they stop listening for events, and await() pumps the main looper until a
 * condition holds.
 */
package cn.sylatec.waike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.waike.R;
import cn.sylatec.waike.fragment.MagazineTabFragment;
import cn.sylatec.widget.LoadMoreListView;
import stubs.ContentServer;
import stubs.StubServer;

/** The magazine tab and the screens it opens, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MagazineScreensTest {

    private StubServer stubs;
    /**
     * Read afresh for every test, since openHotList pads it in place.
     */
    private JsonObject data;
    /**
     * Hot-list pages in the order they were served; a failed page is never added.
     */
    private final List<String> pages = new ArrayList<>();
    /**
     * Volatile because the server's handler thread reads it while the test thread sets and clears
     * it; null fails no page.
     */
    private volatile String failingPage;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        try (Reader reader = new FileReader("stubs/data/content.json")) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        SsoAccount.getInstance(RuntimeEnvironment.getApplication()).setCheckedOnce(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        stubs.stop();
    }

    /** Starts a screen, to be closed after the test (so it stops listening for events). */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Serves the data, noting the page asked of the hot list; failingPage is a server error. */
    private void serve(JsonObject served) throws Exception {
        // A temporary copy keeps padded data out of the shared file.
        File file = File.createTempFile("content", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), served.toString().getBytes(StandardCharsets.UTF_8));
        final ContentServer content = new ContentServer(file);
        HttpHandler noting = exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("journal/article/latest")) {
                // Keeps only the page number, so "pge=2&x=y" gives "2". Without pge the whole
                // query stays and matches no page.
                String page = exchange.getRequestURI().getQuery().replaceAll(".*pge=(\\d+).*", "$1");
                if (page.equals(failingPage)) {
                    // Answers 500 and returns before recording, so pages lists only pages actually
                    // served.
                    StubServer.send(exchange, 500, "text/plain", "");
                    return;
                }
                pages.add(page);
            }
            content.handle(exchange);
        };
        // Only the content host is routed, unlike StubServer.all().
        stubs = new StubServer().route(ContentServer.HOST, noting);
        stubs.start(0);
        stubs.useAsProxy();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 150 rounds of 20 ms, about three seconds, before the assertion fails with its
        // message.
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.call());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Null until the list screen has received its contents.
     */
    private static ExpandableListAdapter contents(Activity activity) {
        return ((ExpandableListView) activity.findViewById(R.id.magzine_detail_list_list)).getExpandableListAdapter();
    }

    private String detailTitle(int index) {
        return data.getAsJsonArray("magazineDetails").get(index).getAsJsonObject().get("title").getAsString();
    }

    @Test
    public void tabShowsCurrentIssueGuideLatestAndVideosAndItsContentsGroupedBySection() throws Exception {
        serve(data);
        final FragmentActivity host = open(FragmentActivity.class, null);
        // commitNow attaches the fragment at once, so its views can be found right away.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MagazineTabFragment()).commitNow();
        final RecyclerView videos = (RecyclerView) host.findViewById(R.id.video_item);
        // Videos, hot list, guide and cover issue load separately, so the wait covers all four.
        await(() -> videos.getAdapter() != null && text(host, R.id.magazine_item_title).length() > 0
                && text(host, R.id.guide_item_title).length() > 0 && text(host, R.id.magazine_cover_issue).length() > 0);

        assertEquals("2019年39卷01期", text(host, R.id.magazine_cover_issue));
        assertEquals("外科指南：急性胰腺炎诊治要点", text(host, R.id.guide_item_title));
        assertEquals(detailTitle(0), text(host, R.id.magazine_item_title));
        assertEquals(5, videos.getAdapter().getItemCount());

        host.findViewById(R.id.magazine_item).performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(data.getAsJsonArray("magazineDetails").get(0).getAsJsonObject().get("id").getAsInt(),
                article.getIntExtra("id", 0));

        host.findViewById(R.id.magazine_cover_prev).performClick();
        assertEquals(MagazinePrevActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.more_hot).performClick();
        assertEquals(MagazineHotActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        host.findViewById(R.id.magazine_cover_list).performClick();
        // The contents screen is built from the intent the tab started, keeping the issue it
        // names.
        Activity list = open(MagazineListActivity.class, shadowOf(host).getNextStartedActivity());
        ExpandableListAdapter sections = contents(list);
        assertEquals(3, sections.getGroupCount());
        assertEquals(Arrays.asList("述评", "论著", "综述"),
                Arrays.asList(sections.getGroup(0), sections.getGroup(1), sections.getGroup(2)));
        // The second section, 论著, holds two articles in the data.
        assertEquals(2, sections.getChildrenCount(1));
    }

    @Test
    public void choosingAYearAndAnIssueOpensThatIssuesContents() throws Exception {
        serve(data);
        MagazinePrevActivity prev = open(MagazinePrevActivity.class, null);
        final ListView years = (ListView) prev.findViewById(R.id.magzine_prev_year_list);
        final ListView issues = (ListView) prev.findViewById(R.id.magzine_prev_date_list);
        await(() -> years.getAdapter() != null);
        // Two years are listed, and the issues list starts with the first year's two issues.
        assertEquals(2, years.getCount());
        assertEquals(2, issues.getCount());

        // Choosing the second year leaves it a single issue.
        years.performItemClick(null, 1, 1);
        assertEquals(1, issues.getCount());
        issues.performItemClick(null, 0, 0);
        final Activity list = open(MagazineListActivity.class, shadowOf(prev).getNextStartedActivity());
        assertEquals("2019年39卷01期", list.getTitle().toString());
        await(() -> contents(list) != null);
        assertEquals(3, contents(list).getGroupCount());
    }

    @Test
    public void leavingTheArchiveBeforeItsAnswerClosesItsDialogAndDropsTheAnswer() throws Exception {
        // The latch holds every server answer until the screen has been destroyed.
        final CountDownLatch left = new CountDownLatch(1);
        final ContentServer content = new ContentServer(new File("stubs/data/content.json"));
        stubs = new StubServer().route(ContentServer.HOST, exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so an interruption is wrapped.
                throw new IOException(e);
            }
            content.handle(exchange);
        });
        stubs.start(0);
        stubs.useAsProxy();
        ActivityController<MagazinePrevActivity> prev = Robolectric.buildActivity(MagazinePrevActivity.class).setup();
        // The loading dialog is already showing when setup returns, since no answer has arrived.
        Dialog dialog = ShadowDialog.getLatestDialog();
        prev.pause().stop().destroy();
        left.countDown();
        // Destroying the screen itself dismisses the dialog, before any answer.
        assertFalse(dialog.isShowing());
        // Twenty rounds give the released answer time to arrive; the list must still have no
        // adapter.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(((ListView) prev.get().findViewById(R.id.magzine_prev_year_list)).getAdapter());
    }

    /** Pads the hot list's data to count articles (copies of the first, ids of their own), serves it, opens the list. */
    private MagazineHotActivity openHotList(int count) throws Exception {
        JsonArray details = data.getAsJsonArray("magazineDetails");
        // With three details and a count of 25 it adds 22 copies with ids 20003 to 20024.
        for (int i = details.size(); i < count; i++) {
            JsonObject more = details.get(0).deepCopy().getAsJsonObject();
            more.addProperty("id", 20000 + i);
            details.add(more);
        }
        serve(data);
        return open(MagazineHotActivity.class, null);
    }

    @Test
    public void hotListLoadsItsSecondPageAtTheEndAndStopsAtTheTotal() throws Exception {
        // 25 rows come as a first page of 20 and a second page of 5.
        MagazineHotActivity hot = openHotList(25);
        final ListView list = (ListView) hot.findViewById(R.id.loadmore_listview);
        await(() -> list.getCount() == 20);

        // Selecting the last row reaches the end, which asks for the next page.
        list.setSelection(19);
        // The footer goes once the rows reach the total.
        await(() -> list.getCount() == 25 && list.getFooterViewsCount() == 0);
        // Reaching the end again at the total asks for no third page.
        list.setSelection(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, list.getCount());
        assertEquals(Arrays.asList("1", "2"), pages);

        list.performItemClick(null, 0, 0);
        assertEquals(data.getAsJsonArray("magazineDetails").get(0).getAsJsonObject().get("id").getAsInt(),
                shadowOf(hot).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void hotListEndsItsFooterAndSaysSoWhenTheNextPageFails() throws Exception {
        MagazineHotActivity hot = openHotList(25);
        final ListView list = (ListView) hot.findViewById(R.id.loadmore_listview);
        await(() -> list.getCount() == 20);
        // With the server stopped the next page fails as a network error.
        stubs.stop();
        list.setSelection(19);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void hotListAsksThePageAfterItsRowsWhenARequestFails() throws Exception {
        // 45 rows come as pages of 20, 20 and 5.
        MagazineHotActivity hot = openHotList(45);
        final LoadMoreListView list = (LoadMoreListView) hot.findViewById(R.id.loadmore_listview);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) hot.findViewById(R.id.swipe_refresh);
        await(() -> list.getCount() == 20);
        // The refresh listener is private and setRefreshing never calls it, so it is fetched by
        // reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        // Page 2, asked at the end while a refresh waits, fails: after the refresh's rows, the end
        // asks page 2 again.
        failingPage = "2";
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Reports the last of 20 rows as visible while the refresh is still pending.
        list.onScroll(list, 0, 20, 20);
        await(() -> !refresh.isRefreshing() && list.getFooterViewsCount() == 0);
        failingPage = null;
        list.setSelection(19);
        // The recorded pages are page 1 from opening, page 1 from the refresh, then the retried
        // page 2.
        await(() -> pages.size() == 3 && list.getFooterViewsCount() == 0);
        assertEquals(Arrays.asList("1", "1", "2"), pages);

        // A refresh that fails leaves pages 1 and 2 in the rows, so the end asks page 3.
        failingPage = "1";
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> !refresh.isRefreshing());
        failingPage = null;
        list.setSelection(39);
        await(() -> pages.size() == 4 && list.getFooterViewsCount() == 0);
        assertEquals(Arrays.asList("1", "1", "2", "3"), pages);
        // Pages 1, 2 and 3 give all 45 rows.
        assertEquals(45, list.getCount());
    }
}
