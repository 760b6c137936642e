/*
 * Pages through the pictures of one article, building a PictureFragment from each PPTItem's image
 * source and title. As a FragmentStatePagerAdapter it destroys pages that are far off screen and
 * later calls getItem again to recreate them. For that reason getItem must return a new fragment
 * every time.
 */
package cn.sylatec.waike.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.sylatec.waike.fragment.PictureFragment;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.PPTItem;

/**
 * One PictureFragment per picture of an article's picture set.
 */
public class PptPagerAdapter extends FragmentStatePagerAdapter {

    private final ArticleBean article;

    public PptPagerAdapter(FragmentManager fm, ArticleBean article) {
        super(fm);
        this.article = article;
    }

    @Override
    public Fragment getItem(int position) {
        PPTItem ppt = article.ppts.get(position);
        return PictureFragment.newInstance(ppt.imgsrc, ppt.title);
    }

    @Override
    public int getCount() {
        return article.ppts.size();
    }
}
