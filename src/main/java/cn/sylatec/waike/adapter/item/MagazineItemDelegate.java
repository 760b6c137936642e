/*
 * Binds MagazineItem rows in a multitype RecyclerView list. onCreateViewHolder inflates the
 * magazine search layout through createHolder, and that layout's root view is used directly as a
 * MagazineItemView. bindViewHolder casts the holder and item to their concrete types and hands the
 * item's SearchBean to the widget. It also makes a tap open the magazine detail screen for the
 * bean's id.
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
import cn.sylatec.waike.widget.MagazineItemView;

import multitype.ItemViewBinder;

public class MagazineItemDelegate extends ItemViewBinder {

    protected MagazineItemHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        return new MagazineItemHolder(inflater.inflate(R.layout.adapter_search_item_magazine, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Both casts fail unless this binder receives only MagazineItem objects and holders it
        // created itself.
        bindMagazineItem((MagazineItemHolder) holder, (MagazineItem) item);
    }

     protected void bindMagazineItem(MagazineItemHolder holder, MagazineItem item) {

        final Context context = holder.itemView.getContext();
        final SearchBean bean = item.bean;

        holder.magazineView.bind(bean);

        // A new listener is set on every bind, so a recycled holder opens the bean it currently
        // shows.
        holder.magazineView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArticleDetailActivity.startMagazine(context, bean.id, "");
            }

        });

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    static class MagazineItemHolder extends RecyclerView.ViewHolder {

        private final MagazineItemView magazineView;

        MagazineItemHolder(View view) {
            super(view);

            magazineView = (MagazineItemView) view;
        }

    }

}
