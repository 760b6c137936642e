/*
 * Shows an article's slide pictures in a pager, with an indicator giving the current slide and the
 * total. onCreate reads the article id from the intent and fetches the article. On a successful
 * reply, showArticle records the slide count, sets the first indicator text and attaches a
 * PptPagerAdapter. It also registers this activity as the page listener, so onPageSelected updates
 * the indicator, and onDestroy removes the listener.
 */
package cn.sylatec.waike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.adapter.PptPagerAdapter;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.PPTItem;
import cn.sylatec.widget.NestingViewPager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ViewPicturesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private NestingViewPager viewPager;

    private TextView indicator;

    /**
     * Slide count, set when the article arrives and used by every indicator update.
     */
    private int pageCount;

    public static void start(Context context, int articleId) {
        Intent i = new Intent(context, ViewPicturesActivity.class);
        i.putExtra("id", articleId);
        context.startActivity(i);
    }

    private void showArticle(ArticleBean article) {
        if (article == null) {
            return;
        }

        List<PPTItem> ppts = article.ppts;

        // With no slides, the pager gets no adapter and the indicator keeps its layout text.
        if (ppts == null || ppts.size() <= 0) {
            return;
        }

        pageCount = ppts.size();
        // Pager positions start at zero, so the first slide is shown as 1; with 5 slides the
        // string gets arguments 1 and 5.
        indicator.setText(getString(R.string.ppt_indicator, 1, pageCount));

        PptPagerAdapter adapter = new PptPagerAdapter(getSupportFragmentManager(), article);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void loadArticle(int id) {
        ServiceFactory.createApiService(this).getArticle(id).enqueue(new retrofit2.Callback<CMSBeanMessage<ArticleBean>>() {
            @Override
            public void onFailure(Call<CMSBeanMessage<ArticleBean>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<CMSBeanMessage<ArticleBean>> call, Response<CMSBeanMessage<ArticleBean>> response) {
                if (response.isSuccessful()) {
                    CMSBeanMessage<ArticleBean> message = response.body();
                    if (message != null && message.success) {
                        showArticle(message.bean);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_pictures);

        indicator = (TextView) findViewById(R.id.view_pictures_current_page);

        viewPager = (NestingViewPager) findViewById(R.id.viewpager);

        // A missing extra gives id 0, which is still requested.
        int id = getIntent().getIntExtra("id", 0);

        loadArticle(id);
    }

    @Override
    protected void onDestroy() {
        viewPager.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Converts the zero-based position for display; position 2 of 5 slides gives arguments 3
        // and 5.
        indicator.setText(getString(R.string.ppt_indicator, position + 1, pageCount));
    }
}
