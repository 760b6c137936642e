/*
 * A compound row that inflates its own layout into itself and binds an ArticleBean's title,
 * description and thumbnail.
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
 * One guide article: thumbnail, title and summary.
 */
public class GuideItemView extends LinearLayout {

    private ImageView image;
    private TextView title;
    private TextView description;

    public GuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views as children, which is why
        // the findViewById calls below can find them.
        inflate(context, R.layout.view_guide_item, this);
        image = (ImageView) findViewById(R.id.guide_item_image);
        title = (TextView) findViewById(R.id.guide_item_title);
        description = (TextView) findViewById(R.id.guide_item_description);
    }

    public void setArticle(ArticleBean article) {
        title.setText(article.title);
        description.setText(article.description);
        // A null or empty appImg skips loading and leaves the ImageView showing whatever it showed
        // before.
        if (!TextUtils.isEmpty(article.appImg)) {
            ImageUtils.loadThumbnail(getContext(), article.appImg, image);
        }
    }
}
