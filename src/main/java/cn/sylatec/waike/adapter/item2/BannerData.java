/*
 * Wraps the article list that BannerAdapter turns into banner pages, keeping the reference as
 * given.
 */
package cn.sylatec.waike.adapter.item2;

import cn.sylatec.waike.model.ArticleBean;

import java.util.List;

public class BannerData {

    public List<ArticleBean> articles;

    public BannerData(List<ArticleBean> articles) {
        this.articles = articles;
    }

}
