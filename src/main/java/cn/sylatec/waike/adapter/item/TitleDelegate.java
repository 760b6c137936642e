/*
 * Binds TitleItem rows as section headings. The inflated title layout's root view is itself the
 * TextView, and binding only sets its text from the item.
 */
package cn.sylatec.waike.adapter.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.waike.R;

public class TitleDelegate extends multitype.ItemViewBinder {

    protected TitleHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TitleHolder(inflater.inflate(R.layout.adapter_search_item_title, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The cast assumes the item is a TitleItem, and any other type here throws a
        // ClassCastException.
        bindTitle((TitleHolder) holder, (TitleItem) item);

    }

    protected void bindTitle(TitleHolder holder, TitleItem item) {
        holder.titleText.setText(item.title);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;

        TitleHolder(View view) {
            super(view);
            // No findViewById is used, so this cast fails unless the layout's root element is a
            // TextView.
            titleText = (TextView) view;
        }

    }

}
