/*
 * Binds a search result to a news row, shows or hides a video label by the caller's flag, and
 * joins source and publish date into one line.
 */
package cn.sylatec.waike.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.SearchBean;

/**
 * A news search row: the title, then the source and date. A video row also shows the video label.
 */
public class NewsItemView extends LinearLayout {

    private TextView titleText;
    private TextView videoText;
    private TextView infoText;

    public NewsItemView(Context context) {
        this(context, null);
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_news_item, this);
        titleText = (TextView) findViewById(R.id.news_item_title);
        videoText = (TextView) findViewById(R.id.news_item_video);
        infoText = (TextView) findViewById(R.id.news_item_info);
    }

    public void bind(boolean isVideo, SearchBean bean) {
        titleText.setText(bean.title);
        videoText.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // Null or empty parts are dropped. Source "S" and date "D" give "S  D". No source gives
        // just "D". No date gives "S" followed by the two spaces. Neither gives an empty line.
        String source = TextUtils.isEmpty(bean.resultSource) ? "" : bean.resultSource + "  ";
        infoText.setText(source + (bean.pubDate == null ? "" : bean.pubDate));
    }
}
