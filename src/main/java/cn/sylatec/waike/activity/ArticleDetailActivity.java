/*
 * Opens one article by id. Every static start method goes through open, which packs the id, a type
 * and an optional title into the Intent. onCreate reads them back, sets the screen title, and
 * picks the journal endpoint for the magazine type or the general article endpoint for every other
 * type. The response callback fills the views and records shareTitle, which the share menu item
 * then uses; until a response arrives, or if the request fails, the page stays empty and shares
 * under the screen title.
 */
package cn.sylatec.waike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.download.FileNameTask;
import cn.sylatec.waike.fragment.ShareDialogFragment;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.MagazineDetail;
import cn.sylatec.waike.util.HtmlUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文章详情: a journal article (authors, journal line, abstract and its PDF full text) or a news,
 * video, expert or other article (source, date and body, its video link, and its picture set
 * opening ViewPicturesActivity).
 */
public class ArticleDetailActivity extends BaseActivity {

    /**
     * The type extra chooses the default screen title and, for magazine only, the journal
     * endpoint.
     */
    private static final String TYPE_MAGAZINE = "magazine";
    private static final String TYPE_NEWS = "news";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_EXPERT = "expert";
    private static final String TYPE_ARTICLE = "article";

    private TextView titleView;
    private TextView infoView;
    private TextView journalView;
    private TextView videoView;
    private TextView bodyView;
    private Button fulltextButton;
    private Button picturesButton;

    /**
     * Read from the Intent in onCreate and used for the request, for sharing and for the picture
     * set; 0 when no id extra was passed.
     */
    private int id;
    /**
     * Null until an article or journal detail has loaded.
     */
    private String shareTitle;

    public static void start(Context context, int id) {
        open(context, id, TYPE_ARTICLE, null);
    }

    /**
     * A video, as the video lists and the video carousel open it.
     *
     * @param tagId the list the video was opened from; the page shows the video alone
     */
    public static void start(Context context, int id, String tagId) {
        open(context, id, TYPE_VIDEO, null);
    }

    /** A journal article under the given screen title. */
    public static void startWithTitle(Context context, int id, String title) {
        open(context, id, TYPE_MAGAZINE, title);
    }

    /** A journal article; its column name (typeName), when given, is the screen title. */
    public static void startMagazine(Context context, int id, String typeName) {
        open(context, id, TYPE_MAGAZINE, typeName);
    }

    /**
     * Opens the news type, exactly as startNews does.
     */
    public static void startDynamic(Context context, int id) {
        open(context, id, TYPE_NEWS, null);
    }

    public static void startNews(Context context, int id) {
        open(context, id, TYPE_NEWS, null);
    }

    /**
     * Same Intent as start(context, id, tagId); tagId is not passed on.
     */
    public static void startVideo(Context context, int id, String tagId) {
        open(context, id, TYPE_VIDEO, null);
    }

    /**
     * Opens the general article type; tagId is not passed on.
     */
    public static void startArticle(Context context, int id, String tagId) {
        open(context, id, TYPE_ARTICLE, null);
    }

    public static void startExpert(Context context, int id) {
        open(context, id, TYPE_EXPERT, null);
    }

    /**
     * A null title goes into the Intent as it is; onCreate treats null and empty alike and falls
     * back to the type's default title.
     */
    private static void open(Context context, int id, String type, String title) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // The action bar is used without a null check, so the theme must supply one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.article_title);
        infoView = (TextView) findViewById(R.id.article_info);
        journalView = (TextView) findViewById(R.id.article_journal);
        videoView = (TextView) findViewById(R.id.article_video);
        bodyView = (TextView) findViewById(R.id.article_body);
        fulltextButton = (Button) findViewById(R.id.article_fulltext);
        picturesButton = (Button) findViewById(R.id.article_pictures);

        id = getIntent().getIntExtra("id", 0);
        String type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        // startMagazine with the typeName "Reviews" shows "Reviews"; startNews passes no title and
        // gets article_news.
        setTitle(TextUtils.isEmpty(title) ? getString(typeTitle(type)) : title);
        // Only the magazine type uses getMagazineDetail; news, video, expert, article and an
        // unknown or missing type all go to getArticleDetail.
        if (TYPE_MAGAZINE.equals(type)) {
            loadMagazine();
        } else {
            loadArticle();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_detail, menu);
        // The share item is added before the superclass result is returned.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share item opens the share sheet with the article's title (the screen title until the
     * article has loaded) and id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Before loading, getTitle() gives the title set in onCreate.
            String title = shareTitle == null ? getTitle().toString() : shareTitle;
            ShareDialogFragment.newInstance(title, id).show(getSupportFragmentManager(), "share");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a type to its default title string; an unknown or null type gets article_default.
     */
    private static int typeTitle(String type) {
        if (TYPE_MAGAZINE.equals(type)) {
            return R.string.article_magazine;
        } else if (TYPE_NEWS.equals(type)) {
            return R.string.article_news;
        } else if (TYPE_VIDEO.equals(type)) {
            return R.string.article_video;
        } else if (TYPE_EXPERT.equals(type)) {
            return R.string.article_expert;
        }
        return R.string.article_default;
    }

    private void loadMagazine() {
        // Retrofit on Android calls back on the main thread, so the views are set directly from
        // onResponse.
        ServiceFactory.createApiService(this).getMagazineDetail(id).enqueue(new Callback<MagazineDetail>() {
            @Override
            public void onResponse(Call<MagazineDetail> call, Response<MagazineDetail> response) {
                // An HTTP error or an empty body leaves the page as it is, as a failure does.
                if (response.isSuccessful() && response.body() != null) {
                    showMagazine(response.body());
                }
            }

            // A failed request is ignored; no message is shown.
            @Override
            public void onFailure(Call<MagazineDetail> call, Throwable t) {
            }
        });
    }

    private void showMagazine(final MagazineDetail detail) {
        shareTitle = detail.title;
        titleView.setText(detail.title);
        // Prefers the authors text and falls back to author when authors is null or empty.
        infoView.setText(TextUtils.isEmpty(detail.authors) ? detail.author : detail.authors);
        // Two spaces separate the journal name from the text of getMagazineInfo.
        journalView.setText(detail.journal + "  " + detail.getMagazineInfo());
        // Only the journal page shows this line; for other types it keeps the visibility the
        // layout gives it.
        journalView.setVisibility(View.VISIBLE);
        bodyView.setText(detail.description);
        // The full-text button appears only with a non-empty fulltexturl; every tap starts a new
        // FileNameTask with that URL.
        if (!TextUtils.isEmpty(detail.fulltexturl)) {
            fulltextButton.setVisibility(View.VISIBLE);
            fulltextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FileNameTask(ArticleDetailActivity.this, detail.fulltexturl).execute();
                }
            });
        }
    }

    private void loadArticle() {
        ServiceFactory.createApiService(this).getArticleDetail(id).enqueue(new Callback<ArticleBean>() {
            @Override
            public void onResponse(Call<ArticleBean> call, Response<ArticleBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    showArticle(response.body());
                }
            }

            @Override
            public void onFailure(Call<ArticleBean> call, Throwable t) {
            }
        });
    }

    private void showArticle(ArticleBean article) {
        shareTitle = article.title;
        titleView.setText(article.title);
        // With a source the line reads "source  date"; without one it shows the date alone.
        infoView.setText(TextUtils.isEmpty(article.source) ? article.articleDate
                : article.source + "  " + article.articleDate);
        // The body is HTML rendered through HtmlUtils; a null body clears the text.
        bodyView.setText(article.body == null ? null : HtmlUtils.fromHtml(article.body));
        // The video link is shown as plain text, and only when videoAndroid is non-empty.
        if (!TextUtils.isEmpty(article.videoAndroid)) {
            videoView.setText(article.videoAndroid);
            videoView.setVisibility(View.VISIBLE);
        }
        // The picture button needs both the ppt flag and a non-empty ppts list; a tap opens
        // ViewPicturesActivity with the article id, not the list.
        if (article.ppt && article.ppts != null && !article.ppts.isEmpty()) {
            picturesButton.setVisibility(View.VISIBLE);
            picturesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewPicturesActivity.start(ArticleDetailActivity.this, id);
                }
            });
        }
    }
}
