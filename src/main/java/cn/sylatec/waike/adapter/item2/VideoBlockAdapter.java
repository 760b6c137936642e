/*
 * Shows a VideoBlockData row as a block made of a MoreLabelView header over a nested two-column
 * grid of videos. Each holder builds its grid RecyclerView and VideoItemAdapter once, in its
 * constructor. Binding only hands the block's articles and id to that nested adapter and refreshes
 * it, so a recycled holder reuses its inner adapter instead of creating a new one. Tapping the
 * label opens NewsListActivity for the block id, passing the trimmed label.
 */
package cn.sylatec.waike.adapter.item2;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylatec.waike.R;
import cn.sylatec.waike.activity.NewsListActivity;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.VideoBlockBean;
import cn.sylatec.waike.widget.MoreLabelView;

import java.util.List;

import multitype.ItemViewBinder;

public class VideoBlockAdapter extends ItemViewBinder {

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createBlockHolder(inflater, parent);
    }

    protected VideoBlockViewHolder createBlockHolder(LayoutInflater inflater, ViewGroup parent) {
        return new VideoBlockViewHolder(inflater.inflate(R.layout.adapter_video_block_item, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data) {
        bindBlock((VideoBlockViewHolder) viewHolder, (VideoBlockData) data);
    }

    protected void bindBlock(VideoBlockViewHolder holder, VideoBlockData data) {
        final Context context = holder.itemView.getContext();
        // block and block.name must be non-null: replace on a null name throws
        // NullPointerException.
        final VideoBlockBean block = data.block;

        // strip the block name prefix to get the displayed label
        final String label = block.name.replace("waike_app_精彩视频_", "");
        holder.label.setLabel(label);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final block and label, and the two true flags are
                // passed through as written.
                NewsListActivity.start(context, block.id, true, true, label);
            }
        });
        // The block id becomes the sourceId that each video tap passes on to the detail screen.
        holder.bindArticles(block.articles, block.id);
    }

    static class VideoBlockViewHolder extends RecyclerView.ViewHolder {

        private final MoreLabelView label;
        private final RecyclerView recyclerView;

        private final VideoItemAdapter adapter;

        private VideoBlockViewHolder(View itemView) {
            super(itemView);
            label = (MoreLabelView) itemView.findViewById(R.id.label);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            // With a span count of 2, for example, 5 articles fill 3 rows, and the last row holds
            // one item.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            adapter = new VideoItemAdapter();
            recyclerView.setAdapter(adapter);
        }

        private void bindArticles(List<ArticleBean> articles, int sourceId) {
            adapter.setArticles(articles, sourceId);
            // This refresh is needed because setArticles only replaces fields and notifies
            // nothing.
            adapter.notifyDataSetChanged();
        }

    }
}
