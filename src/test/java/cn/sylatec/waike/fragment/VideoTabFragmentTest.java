/*
 * Robolectric test of the video tab, run against the content server started from the shipped data.
 * VideoTabFragment fills a RecyclerView whose first item is the carousel and whose further items
 * are blocks, each with a label and a nested list of videos. Clicks on a carousel page, a video
 * and a label are checked through the intents they fire. The label's NewsListActivity is then
 * started by hand from its intent to check its rows. Afterwards the started activities and the
 * server are stopped.
 */
package cn.sylatec.waike.fragment;

import static cn.sylatec.waike.fragment.TabTestSupport.host;
import static cn.sylatec.waike.fragment.TabTestSupport.nextStarted;
import static cn.sylatec.waike.fragment.TabTestSupport.shippedData;
import static cn.sylatec.waike.fragment.TabTestSupport.startContent;
import static cn.sylatec.waike.fragment.TabTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.activity.NewsListActivity;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.widget.MoreLabelView;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTabFragmentTest {

    private StubServer server;

    @After
    public void stop() {
        TabTestSupport.closeActivities();
        server.stop();
    }

    /**
     * Casts the first child to a TextView, so it fits only views whose first child holds the text,
     * as the MoreLabelView here does.
     */
    private static String text(View view) {
        return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }

    @Test
    public void carouselThenBlocksByNameDescendingAndALabelOpensTheBlocksList() throws Exception {
        server = startContent(shippedData());
        AppCompatActivity activity = host(new VideoTabFragment());
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // More than one child means the carousel and at least one block are laid out, so the data
        // has arrived.
        waitUntil(() -> recycler.getAdapter() != null && recycler.getChildCount() > 1);
        // The carousel plus the four blocks.
        assertEquals(5, recycler.getAdapter().getItemCount());

        // Two videos are marked for the carousel; clicking a page opens its article.
        InfiniteIndicator banner = (InfiniteIndicator) recycler.getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals("视频：腹腔镜胆囊切除术", banner.getChildAt(0).getContentDescription());
        // Clicking the page image runs the page click listener the fragment set.
        banner.getChildAt(0).performClick();
        assertEquals(ArticleDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Blocks come sorted by name, descending: 腹腔镜 (U+8179) first.
        View block = recycler.getChildAt(1);
        MoreLabelView label = (MoreLabelView) block.findViewById(R.id.label);
        // The label shows the block's name.
        assertEquals("腹腔镜", text(label));
        RecyclerView videos = (RecyclerView) block.findViewById(R.id.recyclerView);
        // The block's nested list holds that block's two videos.
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("视频：腹腔镜胆囊切除术",
                ((TextView) videos.getChildAt(0).findViewById(R.id.video_item_title)).getText().toString());
        // The second video opens an article too.
        videos.getChildAt(1).performClick();
        assertEquals(ArticleDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The label opens the block's list: an intent for NewsListActivity that the test starts
        // itself, titled with the block name.
        label.performClick();
        Intent intent = nextStarted();
        NewsListActivity list = TabTestSupport.start(NewsListActivity.class, intent);
        assertEquals("腹腔镜", list.getTitle().toString());
        final ListView rows = (ListView) list.findViewById(R.id.loadmore_listview);
        waitUntil(() -> rows.getChildCount() == 2);
        // Ids 7001 and 7005 are the block's two videos, in list order.
        assertEquals(7001, ((ArticleBean) rows.getItemAtPosition(0)).id);
        assertEquals(7005, ((ArticleBean) rows.getItemAtPosition(1)).id);
        // Video rows show the large picture style.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.article_list_item_image).getVisibility());
    }
}
