/*
 * Tests the expert list fragment hosted through TabTestSupport, against content built from the
 * shipped data plus added articles. It checks letter grouping and order, the side bar's jump to a
 * letter, and the failure path. Each test starts its own server and stores it in the field so that
 * stop can shut it down after closing the hosted activities.
 */
package cn.sylatec.waike.fragment;

import static cn.sylatec.waike.fragment.TabTestSupport.addArticle;
import static cn.sylatec.waike.fragment.TabTestSupport.host;
import static cn.sylatec.waike.fragment.TabTestSupport.nextStarted;
import static cn.sylatec.waike.fragment.TabTestSupport.shippedData;
import static cn.sylatec.waike.fragment.TabTestSupport.startContent;
import static cn.sylatec.waike.fragment.TabTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.model.IndexModel;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExpertListFragmentTest {

    /**
     * Assigned by every test; stop dereferences it, so a test that never sets it would fail in
     * teardown.
     */
    private StubServer server;

    @After
    public void stop() {
        TabTestSupport.closeActivities();
        server.stop();
    }

    @Test
    public void expertsAreInLetterOrderAndALetterScrollsToItsFirstExpert() throws Exception {
        JsonObject data = shippedData();
        // The shipped experts are 陈孝平, 黄志强, Smith John and 赵玉沛; twenty more fall under W and
        // two under "#".
        for (int i = 1; i <= 20; i++) {
            // For i from 1 to 20, 'A' + 20 − i runs from 'T' down to 'A', so the W experts are
            // added in reverse name order.
            addArticle(data, 8000 + i, "王医生" + (char) ('A' + 20 - i), 32580);
        }
        // Titles that start with a digit fall under "#".
        addArticle(data, 8101, "3D腔镜", 32580);
        addArticle(data, 8102, "1号专家", 32580);
        server = startContent(data);
        AppCompatActivity activity = host(new ExpertListFragment());
        final ListView list = (ListView) activity.findViewById(R.id.loadmore_listview);
        final View sideBar = activity.findViewById(R.id.expert_list_sidebar);
        waitUntil(() -> sideBar.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

        List<String> names = new ArrayList<>();
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            IndexModel model = (IndexModel) list.getItemAtPosition(i);
            names.add(model.name);
            letters.append(model.sortLetter);
        }
        // 26 rows: C, H and S, the twenty W rows, Z, then the two "#" rows last, even though the
        // side bar shows "#" first.
        assertEquals("CHSWWWWWWWWWWWWWWWWWWWWZ##", letters.toString());
        // 王医生A comes right after S although it was added last, so rows within a letter are ordered
        // by name and not by insertion.
        assertEquals(Arrays.asList("陈孝平", "黄志强", "Smith John", "王医生A", "王医生B"), names.subList(0, 5));
        // Rows 23 to 25 are Z and then the two "#" rows; "1号专家" comes before "3D腔镜" although it
        // was added after it.
        assertEquals(Arrays.asList("赵玉沛", "1号专家", "3D腔镜"), names.subList(23, 26));

        // The side bar shows # C H S W Z from top to bottom; touching the fifth cell picks W.
        long now = SystemClock.uptimeMillis();
        // Six cells of equal height: 4.5/6 of the height is the middle of the fifth cell, W. W's
        // first row is position 3, after C, H and S.
        float y = sideBar.getHeight() * 4.5f / 6;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        waitUntil(() -> list.getFirstVisiblePosition() == 3);
        TextView dialog = (TextView) activity.findViewById(R.id.expert_list_dialog);
        assertEquals("W", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        // Releasing the touch hides the letter popup again.
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        // The first row of a letter shows the letter as its header.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.expert_list_item_letter).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.expert_list_item_letter).getVisibility());

        // Position 3 is the first W expert, and tapping it opens its article.
        list.performItemClick(list.getChildAt(0), 3, 0);
        assertEquals(ArticleDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anExpertWithAnEmptyTitleGoesUnderHash() throws Exception {
        JsonObject data = shippedData();
        addArticle(data, 8103, "", 32580);
        server = startContent(data);
        final ListView list = (ListView) host(new ExpertListFragment()).findViewById(R.id.loadmore_listview);
        // Four shipped experts plus the added one give 5 rows; the empty title sorts to the end
        // under "#".
        waitUntil(() -> list.getCount() == 5);
        assertEquals("#", ((IndexModel) list.getItemAtPosition(4)).sortLetter);
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // Nothing listens on the proxy port any more, so the request fails.
        server = startContent(shippedData());
        server.stop();
        AppCompatActivity activity = host(new ExpertListFragment());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        // The refresh spinner must be stopped on failure and not only when a load succeeds.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
    }
}
