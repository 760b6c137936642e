/*
 * Lists articles as VideoItemView2 cells, which are inflated from adapter_video_item_2.
 * setArticles stores the list and source id without notifying, so the caller has to refresh the
 * adapter afterwards. Each bind gives a cell its article and sets a tap listener. The listener
 * opens ArticleDetailActivity with that article's id and the source id converted to a string.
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
import cn.sylatec.waike.widget.VideoItemView2;

import java.util.List;

public class VideoItemAdapter2 extends RecyclerView.Adapter<VideoItemAdapter2.VideoItem2ViewHolder> {

    private List<ArticleBean> articles;
    private int sourceId;

    @Override
    public int getItemCount() {
        // With no list set yet, the count is zero, so binding is never requested on a null list.
        if (articles != null) {
            return articles.size();
        }
        return 0;
    }

    @Override
    public VideoItem2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public VideoItem2ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_item_2, parent, false);
        return new VideoItem2ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoItem2ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(VideoItem2ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // Indexes the stored list directly, so the list must not change size without a matching
        // notify call.
        final ArticleBean article = articles.get(position);
        holder.item.bindArticle(article);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field sourceId is read at click time, so the value current at the tap is
                // sent; 7 becomes "7".
                ArticleDetailActivity.start(context, article.id, String.valueOf(sourceId));
            }
        });
    }

    public void setArticles(List<ArticleBean> articles, int sourceId) {
        // Stores the caller's list reference and id only; nothing is copied or redrawn here.
        this.articles = articles;
        this.sourceId = sourceId;
    }


    static class VideoItem2ViewHolder extends RecyclerView.ViewHolder {

        private final VideoItemView2 item;

        VideoItem2ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root view of adapter_video_item_2 to be a VideoItemView2.
            item = (VideoItemView2) itemView;
        }
    }
}
