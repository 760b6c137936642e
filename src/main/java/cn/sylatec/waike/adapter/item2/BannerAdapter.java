/*
 * Shows a BannerData row of a multitype list as an InfiniteIndicator carousel. onCreateViewHolder
 * inflates the banner layout, whose root view becomes the holder's indicator. bindViewHolder casts
 * the row to BannerData and copies its articles into a BaseBanner list for the indicator. Tapping
 * a page opens the article detail screen for that page's article.
 */
package cn.sylatec.waike.adapter.item2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.util.BannerImageLoader;
import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.BaseBanner;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import multitype.ItemViewBinder;

import java.util.ArrayList;

public class BannerAdapter extends ItemViewBinder {

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createBannerHolder(inflater, parent);
    }

    protected BannerViewHolder createBannerHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new BannerViewHolder(inflater.inflate(R.layout.adapter_video_banner_item, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data) {
        // Both casts throw ClassCastException if this binder is registered for any item type other
        // than BannerData.
        bindBanner((BannerViewHolder) viewHolder, (BannerData) data);
    }

    protected void bindBanner(BannerViewHolder holder, BannerData data) {
        final Context context = holder.itemView.getContext();
        ArrayList<BaseBanner> list = new ArrayList<>();
        // The list is typed to BaseBanner, so ArticleBean must be a subtype of it. A null articles list
        // makes addAll throw.
        list.addAll(data.articles);
        // A fresh BannerImageLoader is installed on every bind, before the data change is pushed.
        holder.banner.setImageLoader(new BannerImageLoader());
        holder.banner.notifyDataChange(list);
        holder.banner.setOnPageClickListener(new OnPageClickListener() {
            @Override
            public void onPageClick(BaseBanner baseBanner) {
                // This cast holds because every page in the list came from data.articles, which
                // holds only ArticleBean.
                ArticleBean article = (ArticleBean) baseBanner;
                // The third argument is null here, whereas the video grids pass their block id.
                ArticleDetailActivity.start(context, article.id, null);
            }
        });
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {

        final InfiniteIndicator banner;

        BannerViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of adapter_video_banner_item to be an InfiniteIndicator.
            banner = (InfiniteIndicator) itemView;
        }
    }
}
