/*
 * Binds VideoItem rows with their own video layout, whose root must be a NewsItemView. It reuses
 * the news widget class and marks the row as a video through the first bind argument. A tap opens
 * the video detail screen for the bean's id, with null as the third argument.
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

public class VideoDelegate extends multitype.ItemViewBinder {

    protected VideoHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        return new VideoHolder(inflater.inflate(R.layout.adapter_search_item_video, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The casts assume the item is a VideoItem and the holder came from this binder's
        // createHolder.
        bindVideoItem((VideoHolder) holder, (VideoItem) item);
    }

    protected void bindVideoItem(VideoHolder holder, VideoItem item) {

        final Context context = holder.itemView.getContext();
        final SearchBean bean = item.bean;

        holder.videoView.bind(true, bean);

        // Set anew on each bind, so a recycled holder opens the bean it currently shows.
        holder.videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArticleDetailActivity.startVideo(context, bean.id, null);
            }

        });

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    static class VideoHolder extends RecyclerView.ViewHolder {

        private final NewsItemView videoView;

        VideoHolder(View view) {
            super(view);

            videoView = (NewsItemView) view;
        }

    }

}
