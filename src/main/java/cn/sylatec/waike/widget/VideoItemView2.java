/*
 * A vertical picture-over-title cell that inflates its own layout in the constructor, so it can be
 * bound straight away. The title is always set, and a thumbnail is loaded only when appImg is
 * non-empty.
 */
package cn.sylatec.waike.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.util.ImageUtils;

/**
 * A video in the magazine tab's horizontal strip: picture over title.
 */
public class VideoItemView2 extends LinearLayout {

    private ImageView image;
    private TextView title;

    public VideoItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_video_item_2, this);
        image = (ImageView) findViewById(R.id.video_item_2_image);
        title = (TextView) findViewById(R.id.video_item_2_title);
    }

    public void bindArticle(ArticleBean article) {
        title.setText(article.title);
        // When appImg is null or empty, the ImageView keeps its previous content rather than being
        // cleared.
        if (!TextUtils.isEmpty(article.appImg)) {
            ImageUtils.loadThumbnail(getContext(), article.appImg, image);
        }
    }
}
