package cn.sylatec.waike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sylatec.waike.fragment.ArticleListFragment;

/**
 * 新闻列表
 */
public class NewsListActivity extends BaseActivity {

    /**
     * The id is sent as "tagId" and isArticleType (true for a tag's list, false for a topic's) as
     * "isTopic". onCreate reads them back under those keys, defaulting to 0 and false when they
     * are missing.
     */
    public static void start(Context context, int id, boolean isArticleType, boolean isVideo, String title) {
        Intent intent = new Intent(context, NewsListActivity.class);
        intent.putExtra("tagId", id);
        intent.putExtra("isTopic", isArticleType);
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isArticleType = getIntent().getBooleanExtra("isTopic", false);
        boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
        int tagId = getIntent().getIntExtra("tagId", 0);
        setTitle(getIntent().getStringExtra("title"));

        // The fragment fills the whole content area, since this activity sets no layout of its
        // own.
        ArticleListFragment fragment = ArticleListFragment.newInstance(isArticleType, tagId, isVideo);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
