/*
 * Binds MoreItem rows, each a tappable text link below a group of search results. The holder finds
 * the link TextView by id inside the inflated layout. Binding sets the link's text from the item's
 * title and installs a click listener that starts SearchActivity.
 */
package cn.sylatec.waike.adapter.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.SearchActivity;

public class MoreDelegate extends multitype.ItemViewBinder {

    protected MoreHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        return new MoreHolder(inflater.inflate(R.layout.adapter_search_item_more, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Throws a ClassCastException unless the item is a MoreItem and the holder came from this
        // binder's createHolder.
        bindMore((MoreHolder) holder, (MoreItem) item);
    }

    /**
     * The item is final because the click listener reads its fields when tapped, not when bound.
     */
    protected void bindMore(MoreHolder holder, final MoreItem item) {

        final Context context = holder.itemView.getContext();

        // The section's title is inserted into the search_more format resource.
        holder.moreText.setText(context.getString(R.string.search_more, item.title));

        holder.moreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Category and keyword are passed unchanged, so the new search repeats this row's
                // category and keyword.
                SearchActivity.start(v.getContext(), item.category, item.keyword);
            }

        });

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    static class MoreHolder extends RecyclerView.ViewHolder {

        private final TextView moreText;

        MoreHolder(View view) {
            super(view);

            moreText = (TextView) view.findViewById(R.id.more);
        }

    }

}
