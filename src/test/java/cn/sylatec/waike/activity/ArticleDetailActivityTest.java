/*
 * Tests the article screen and the PDF and picture screens it opens, with the servers from
 * StubServer.all() answering through a proxy. setUp resets FileProvider's cached roots and starts
 * the servers. launch() starts an article through the screen's own static starters and waits for
 * its body. await() pumps the main looper while network and AsyncTask work finishes on other
 * threads, and started() polls the application for the next screen started.
 */
package cn.sylatec.waike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.waike.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * A fresh server set per test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots across tests, while each test gets new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so reflection reaches it. Clearing it makes the
        // content URIs below resolve against this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = StubServer.all();
        server.start(0);
        server.useAsProxy();
        SsoAccount.getInstance(RuntimeEnvironment.getApplication()).setCheckedOnce(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while OkHttp and AsyncTask work on their threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Checked before idling, so a condition that already holds returns at once. Otherwise up
        // to 500 rounds of 20 ms allow about ten seconds before the assertion fails.
        boolean holds = condition.call();
        for (int i = 0; i < 500 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            holds = condition.call();
        }
        assertTrue(holds);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    /** The next screen the app starts. */
    private Intent started() throws Exception {
        // An array holds the intent because the anonymous callable can only write through a
        // captured final reference. Each poll consumes the intent it reads, so it must be kept
        // rather than read again.
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void journalArticleShowsAbstractAndItsPdfDownloadsOnceThenOpensFromDisk() throws Exception {
        final Activity activity = launch(9101, "magazine");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The full-text button turns visible once the journal article's data has loaded.
                return activity.findViewById(R.id.article_fulltext).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("李强, 周明", text(activity, R.id.article_info));
        assertTrue(text(activity, R.id.article_body).startsWith("目的 探讨加速康复外科"));

        activity.findViewById(R.id.article_fulltext).performClick();
        // Off Wi-Fi the download asks first.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the download; the PDF screen is started only after the file
        // is written.
        Intent pdf = started();
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        File file = new File(pdf.getStringExtra("pdf_path"));
        assertEquals("sywk-2019-39-1-1.pdf", file.getName());
        Activity viewer = Robolectric.buildActivity(PDFViewActivity.class, pdf).setup().get();
        // The title counts pages, here the first of three.
        assertEquals(" 1 / 3", viewer.getTitle().toString());
        shadowOf(viewer).clickMenuItem(R.id.action_open_pdf);
        // The open-with screen gets a content URI through FileProvider rather than a file path.
        Intent openWith = started();
        assertEquals(Intent.ACTION_VIEW, openWith.getAction());
        assertEquals("content", openWith.getData().getScheme());

        // The second time the file opens from disk: no download rewrites it.
        assertTrue(file.setLastModified(1000000L));
        activity.findViewById(R.id.article_fulltext).performClick();
        // started() is called with no dialog in between, so the second click asks nothing and
        // opens the same path.
        assertEquals(file.getPath(), started().getStringExtra("pdf_path"));
        assertEquals(1000000L, file.lastModified());
    }

    @Test
    public void pdfViewerOfAContentUriWithNoRowShowsNoPage() {
        Uri uri = Uri.parse("content://downloads/public_downloads/7");
        // A cursor with the data column but no rows, so the URI resolves to no file.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        noRow.setResults(new Object[0][]);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, noRow);
        Activity viewer = Robolectric.buildActivity(PDFViewActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // Without a file the title carries no page counter.
        assertFalse(viewer.getTitle().toString().contains("/"));
    }

    /** The article page as a list row starts it, once it shows its article. */
    private Activity launch(int id, String type) throws Exception {
        // A plain activity plays the list, so the article intent comes from the real starters with
        // their extras.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        if (type.equals("magazine")) {
            ArticleDetailActivity.startMagazine(list, id, "");
        } else {
            ArticleDetailActivity.startNews(list, id);
        }
        final Activity activity = open(shadowOf(list).getNextStartedActivity());
        // The body text is set only after the article's answer arrives.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(activity, R.id.article_body).isEmpty();
            }
        });
        return activity;
    }

    @Test
    public void newsArticleShowsSourceDateAndBodyAndSharesFromItsMenu() throws Exception {
        Activity activity = launch(5001, "news");
        assertEquals("动态", activity.getTitle().toString());
        assertEquals("微刊  2019-01-10", text(activity, R.id.article_info));
        assertEquals("急性胰腺炎的分级与早期液体复苏。", text(activity, R.id.article_body).trim());
        // News articles have no PDF, so the full-text button stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.article_fulltext).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Runs the fragment transaction the menu item queued, so the share sheet can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = ((ArticleDetailActivity) activity).getSupportFragmentManager().findFragmentByTag("share");
        assertEquals("外科指南：急性胰腺炎诊治要点", sheet.getArguments().getString("title"));
        assertEquals(5001, sheet.getArguments().getInt("id"));
        assertTrue(((DialogFragment) sheet).getDialog().isShowing());
    }

    @Test
    public void pictureSetPagesThroughItsImages() throws Exception {
        Activity article = launch(5004, "news");
        article.findViewById(R.id.article_pictures).performClick();
        // The picture viewer is built from the exact intent the article screen started.
        final Activity pictures = Robolectric.buildActivity(ViewPicturesActivity.class, started()).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(pictures, R.id.view_pictures_current_page).equals("1 / 3");
            }
        });
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.viewpager);
        // Jumps without smooth scrolling, so the counter updates on the next idle.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 3", text(pictures, R.id.view_pictures_current_page));
        // Index 1 relies on the pager having added its page fragments in page order.
        View page = ((ViewPicturesActivity) pictures).getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("第二步：淋巴结清扫", ((TextView) page.findViewById(R.id.view_picture_item_title)).getText().toString());
    }
}
