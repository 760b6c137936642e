/*
 * One row view for journal articles that can be filled from either a MagazineDetail or a search
 * result. Either way it writes the same three text fields.
 */
package cn.sylatec.waike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.MagazineDetail;
import cn.sylatec.waike.model.SearchBean;

/**
 * A journal article row: title, authors, and year, volume and issue.
 */
public class MagazineItemView extends LinearLayout {

    private TextView title;
    private TextView author;
    private TextView info;

    public MagazineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_magazine_item, this);
        title = (TextView) findViewById(R.id.magazine_item_title);
        author = (TextView) findViewById(R.id.magazine_item_author);
        info = (TextView) findViewById(R.id.magazine_item_info);
    }

    public void setMagazine(MagazineDetail magazine) {
        title.setText(magazine.title);
        author.setText(magazine.author);
        info.setText(magazine.getMagazineInfo());
    }

    /**
     * Builds the info line from the bean's own fields. With vol 12 and issue 3, the text is the
     * year followed by " Vol. 12(3)". setMagazine instead takes this line from getMagazineInfo.
     */
    public void bind(SearchBean bean) {
        title.setText(bean.title);
        author.setText(bean.author);
        info.setText(bean.year + " Vol. " + bean.vol + "(" + bean.issue + ")");
    }
}
