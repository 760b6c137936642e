/*
 * Cover card for the current issue. It formats year, volume and issue into one line, shows the
 * date, and passes both button clicks to a CoverButtonListener along with the magazine last set.
 * The view itself is the click listener for both buttons and tells them apart by id.
 */
package cn.sylatec.waike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.model.MagazineCurrent;

/**
 * The current issue's cover with a "contents" and a "back issues" button.
 */
public class MagazineCoverView extends LinearLayout implements View.OnClickListener {

    public interface CoverButtonListener {
        void onListClick(MagazineCurrent magazineCurrent);

        void onPrevClick(MagazineCurrent magazineCurrent);
    }

    /**
     * Held for onClick and handed to the listener exactly as last set, including null.
     */
    private MagazineCurrent magazine;
    private CoverButtonListener listener;
    private TextView issueText;
    private TextView dateText;

    public MagazineCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_magazine_cover, this);
        issueText = (TextView) findViewById(R.id.magazine_cover_issue);
        dateText = (TextView) findViewById(R.id.magazine_cover_date);
        findViewById(R.id.magazine_cover_list).setOnClickListener(this);
        findViewById(R.id.magazine_cover_prev).setOnClickListener(this);
    }

    /**
     * magazine may be null; the buttons then hand null on.
     */
    public void setMagazine(MagazineCurrent magazine) {
        this.magazine = magazine;
        if (magazine != null) {
            issueText.setText(getContext().getString(R.string.magazine_issue, magazine.year, magazine.vol, magazine.issue));
            dateText.setText(magazine.date);
        }
    }

    public void setOnMagazineBtnListenerr(CoverButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        // Any click that is not on the list button is treated as the back-issues button. This
        // holds because only these two views get this listener.
        if (view.getId() == R.id.magazine_cover_list) {
            listener.onListClick(magazine);
        } else {
            listener.onPrevClick(magazine);
        }
    }
}
