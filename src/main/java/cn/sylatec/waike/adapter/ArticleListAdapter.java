/*
 * Binds a list of ArticleBean to ListView rows, using one of two row layouts for the whole adapter
 * as chosen by isVideo. getView reuses a recycled row when it gets one and fills in the title and
 * the formatted publish date. It shows the picture only when the article has an image address, and
 * loads that picture through ImageUtils.
 */
package cn.sylatec.waike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.util.DateUtils;
import cn.sylatec.waike.util.ImageUtils;

import java.util.List;

/**
 * Article rows (title, date, thumbnail), or video rows with a large picture above the title.
 */
public class ArticleListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's list, kept by reference, so after changing it the caller must call
     * notifyDataSetChanged.
     */
    private List<ArticleBean> articles;
    /**
     * Fixed at construction, so every recycled row has the same layout and the same child ids, and
     * a single view type is enough.
     */
    private boolean isVideo;
    private LayoutInflater inflater;

    public ArticleListAdapter(Context context, List<ArticleBean> articles, boolean isVideo) {
        this.context = context;
        this.articles = articles;
        this.isVideo = isVideo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(isVideo ? R.layout.article_list_item_video : R.layout.article_list_item, parent, false);
        }
        ArticleBean article = articles.get(position);
        ((TextView) convertView.findViewById(R.id.article_list_item_title)).setText(article.title);
        ((TextView) convertView.findViewById(R.id.article_list_item_date)).setText(DateUtils.formatDate(article.pubDate));
        ImageView imageView = (ImageView) convertView.findViewById(R.id.article_list_item_image);
        // Visibility is reset on every bind because a recycled row may still show the previous
        // article's picture. A null or empty appImg hides the image and skips loading.
        imageView.setVisibility(TextUtils.isEmpty(article.appImg) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(article.appImg)) {
            ImageUtils.loadThumbnail(context, article.appImg, imageView);
        }
        return convertView;
    }
}
