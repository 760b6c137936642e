/*
 * Lists the videos of one block as VideoItemView cells. setArticles stores the list and source id,
 * and the caller must then notify the adapter, as VideoBlockAdapter does. Binding a cell gives it
 * its article. A tap opens ArticleDetailActivity with the article id and the source id as a
 * string.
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
import cn.sylatec.waike.widget.VideoItemView;

import java.util.List;

public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.VideoItemViewHolder> {

    private List<ArticleBean> articles;
    private int sourceId;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter attached before setArticles shows nothing
        // instead of throwing.
        if (articles != null) {
            return articles.size();
        }
        return 0;
    }

    @Override
    public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public VideoItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_block_item_item, parent, false);
        return new VideoItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(VideoItemViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // position stays in range only while the list's size matches what was last reported to the
        // RecyclerView.
        final ArticleBean article = articles.get(position);
        holder.item.bindArticle(article);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sourceId is read when the tap happens, not at bind time, so a later setArticles
                // changes it; an id of 12 is sent as "12".
                ArticleDetailActivity.start(context, article.id, String.valueOf(sourceId));
            }
        });
    }

    public void setArticles(List<ArticleBean> articles, int sourceId) {
        // The list reference itself is kept, so any later change to it needs its own notify call.
        this.articles = articles;
        this.sourceId = sourceId;
    }


    static class VideoItemViewHolder extends RecyclerView.ViewHolder {

        private final VideoItemView item;

        VideoItemViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of adapter_video_block_item_item to be a VideoItemView.
            item = (VideoItemView) itemView;
        }
    }
}
