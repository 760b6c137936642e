/*
 * A video grid cell that finds its image and title children once XML inflation is done, then binds
 * an ArticleBean's title and picture.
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
 * One video of a block's grid: its picture and its title.
 */
public class VideoItemView extends LinearLayout {

    private ImageView imageView;
    private TextView titleText;

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The children exist only after this view's XML content has been inflated, so the lookups
     * happen here rather than in the constructor. bindArticle must not be called before this runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.video_item_image);
        titleText = (TextView) findViewById(R.id.video_item_title);
    }

    public void bindArticle(ArticleBean article) {
        titleText.setText(article.title);
        if (!TextUtils.isEmpty(article.appImg)) {
            ImageUtils.loadThumbnail(getContext(), article.appImg, imageView);
        }
    }
}
