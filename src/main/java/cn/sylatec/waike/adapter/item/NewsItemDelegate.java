/*
 * Binds NewsItem rows in a multitype RecyclerView list using the news search layout, whose root
 * view is used as a NewsItemView. Each bind passes the item's SearchBean to the widget with the
 * video flag false. It also sets a click listener that opens the news detail screen for the bean's
 * id.
 */
package cn.sylatec.waike.adapter.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.ArticleDetailActivity;
import cn.sylatec.waike.model.SearchBean;
import cn.sylatec.waike.widget.NewsItemView;

public class NewsItemDelegate extends multitype.ItemViewBinder {

    protected NewsItemHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        return new NewsItemHolder(inflater.inflate(R.layout.adapter_search_item_news, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Both casts assume this binder receives only NewsItem objects and holders from its own
        // createHolder.
        bindNewsItem((NewsItemHolder) holder, (NewsItem) item);
    }

    protected void bindNewsItem(NewsItemHolder holder, NewsItem item) {

        final Context context = holder.itemView.getContext();
        final SearchBean bean = item.bean;

        holder.newsView.bind(false, bean);

        // Replaced on each bind, so a recycled holder always opens the bean it currently displays.
        holder.newsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArticleDetailActivity.startNews(context, bean.id);
            }

        });

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    static class NewsItemHolder extends RecyclerView.ViewHolder {

        private final NewsItemView newsView;

        NewsItemHolder(View view) {
            super(view);

            newsView = (NewsItemView) view;
        }

    }

}
