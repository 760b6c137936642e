/*
 * Calls each ApiService method synchronously on the service that ServiceFactory builds, against
 * StubServer.all() used as the proxy, and checks the decoded models. setUp starts the server and
 * marks the account as checked before it creates the service. body runs a call on the test thread
 * and returns its decoded body. The last two tests cover the envelope: a failure leaves bean and
 * list null and keeps the message, while a success without a list yields an empty list.
 */
package cn.sylatec.waike.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.CMSPagingListMessage;
import cn.sylatec.waike.model.MagazineCurrent;
import cn.sylatec.waike.model.MagazineDetail;
import cn.sylatec.waike.model.MagazineOverviewResponse;
import cn.sylatec.waike.model.NewsMessage;
import cn.sylatec.waike.model.SearchBean;
import cn.sylatec.waike.model.SearchTypeBean;
import cn.sylatec.waike.model.TagBean;
import cn.sylatec.waike.model.VideoIndexBean;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import stubs.ContentServer;
import stubs.StubServer;

/** Each call the screens make, through ServiceFactory against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {

    private StubServer server;
    private ApiService api;

    @Before
    public void setUp() throws IOException {
        server = StubServer.all();
        server.start(0);
        server.useAsProxy();
        Context context = RuntimeEnvironment.getApplication();
        SsoAccount.getInstance(context).setCheckedOnce(true);
        api = ServiceFactory.createApiService(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until the answer arrives. Retrofit gives a null body for a non-2xx status, so a wrong
     * route shows up as a NullPointerException in the caller.
     */
    private static <T> T body(Call<T> call) throws IOException {
        return call.execute().body();
    }

    @Test
    public void magazineTabCalls() throws IOException {
        MagazineCurrent current = body(api.getCurrentMagazine());
        assertEquals("39", current.vol);
        assertEquals(4, current.contents.size());

        CMSBeanMessage<NewsMessage> videos = body(api.getArticlesByTag(33221, 1, 10));
        assertTrue(videos.success);
        assertEquals(5, videos.bean.articles.size());
        // rowcount equals the number of articles returned, so all five fit on the first page of
        // size 10.
        assertEquals(5, videos.bean.rowcount);

        MagazineOverviewResponse overview = body(api.getMagazineOverview());
        assertEquals("2018", overview.magazine.sywk.get(0).year);
        assertEquals(2, overview.magazine.sywk.get(0).books.size());

        // MagazineListActivity strips the leading zero of "01".
        MagazineCurrent issue = body(api.getMagazineIssue("sywk", "39", "1"));
        assertEquals(9101, issue.contents.get(0).id);
    }

    @Test
    public void latestJournalPagesWithTotals() throws IOException {
        CMSPagingListMessage<MagazineDetail> first = body(api.getLatestJournal(1, 5));
        assertTrue(first.success);
        // Seven items at page size 5: the first page holds 5, and the second holds the remaining 2
        // and echoes pge 2.
        assertEquals(7, first.total);
        assertEquals(5, first.list.size());
        assertEquals(9101, first.list.get(0).id);
        CMSPagingListMessage<MagazineDetail> second = body(api.getLatestJournal(2, 5));
        // 7 − 5 = 2 items are left for page two.
        assertEquals(2, second.list.size());
        assertEquals(2, second.pge);
    }

    @Test
    public void tabListsAndTopics() throws IOException {
        CMSPagingListMessage<TagBean> topics = body(api.getTagsByPrefix(1, 20, "waike"));
        // total counts every tag matching the prefix, not just this page.
        assertEquals(3, topics.total);
        assertEquals("外科指南", topics.list.get(0).tagName);

        CMSBeanMessage<NewsMessage> special = body(api.getSpecialArticles(32579, 1, 20));
        assertEquals(3, special.bean.list.size());

        CMSBeanMessage<VideoIndexBean> video = body(api.getVideoIndex());
        assertEquals(2, video.bean.carousels.size());
        assertEquals(4, video.bean.blocks.size());
        assertEquals(1627366, video.bean.blocks.get(0).id);
        assertEquals(7003, video.bean.blocks.get(0).articles.get(0).id);
    }

    @Test
    public void searchByKeywordPerCategory() throws IOException {
        // The bean is one entry per category, in the server's order, each with its own matching
        // list.
        CMSBeanMessage<List<SearchTypeBean>> all = body(api.getSearchTypes("腹腔镜", 3));
        assertEquals("magazine", all.bean.get(0).category);
        assertEquals(1, all.bean.get(0).list.size());
        assertEquals(2, all.bean.get(2).list.size());

        CMSPagingListMessage<SearchBean> videos = body(api.searchByCategory("video", "视频", 2, 3));
        // Page 2 at size 3 of 5 matches holds 5 − 3 = 2 items, while total still reports all 5.
        assertEquals(5, videos.total);
        assertEquals(2, videos.list.size());
    }

    @Test
    public void articlePageCalls() throws IOException {
        MagazineDetail detail = body(api.getMagazineDetail(9101));
        assertEquals("李强, 周明", detail.authors);
        ArticleBean article = body(api.getArticleDetail(5004));
        assertEquals(3, article.ppts.size());
        CMSBeanMessage<ArticleBean> pictures = body(api.getArticle(5004));
        assertEquals("第二步：淋巴结清扫", pictures.bean.ppts.get(1).title);
    }

    @Test
    public void errorEnvelopeLeavesBeanAndListUnset() throws IOException {
        // The stub rejects this id with an error envelope instead of an HTTP error, so the body
        // still decodes.
        CMSBeanMessage<ArticleBean> bean = body(api.getArticle(404));
        assertFalse(bean.success);
        assertNull(bean.bean);
        assertEquals("no article 404", bean.message);

        // An unknown category fails the same way, with list left null.
        CMSPagingListMessage<SearchBean> list = body(api.searchByCategory("unknown", "a", 1, 10));
        assertFalse(list.success);
        assertNull(list.list);
        assertEquals("unknown category unknown", list.message);
    }

    @Test
    public void successWithoutAListGivesAnEmptyList() throws IOException {
        // The message object has a total but no list field; unlike the failure case above, a
        // success must turn the missing list into an empty one.
        server.route(ContentServer.HOST, exchange -> StubServer.send(exchange, 200, "application/json",
                "{\"success\":true,\"status\":200,\"message\":{\"total\":0}}"));
        CMSPagingListMessage<TagBean> topics = body(api.getTagsByPrefix(1, 20, "waike"));
        assertTrue(topics.success);
        assertTrue(topics.list.isEmpty());
    }
}
