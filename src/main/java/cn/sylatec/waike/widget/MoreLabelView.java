/*
 * Builds its row in code instead of from a layout. The row holds a label TextView that takes all
 * spare width, then a fixed "more" TextView, with 12 dp padding on every side. Only the label's
 * text can be changed afterwards.
 */
package cn.sylatec.waike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.waike.R;

/**
 * A section label with a "more" mark at its end; the whole row takes the click.
 */
public class MoreLabelView extends LinearLayout {

    private final TextView labelText;

    public MoreLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        labelText = new TextView(context);
        labelText.setTextSize(16);
        labelText.setTextColor(0xFF212121);
        // Width 0 with weight 1 makes the label fill the space the more text leaves, which pushes
        // that text to the end of the row.
        addView(labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView moreText = new TextView(context);
        moreText.setText(R.string.more_label);
        moreText.setTextColor(0xFF1E88E5);
        addView(moreText);
    }

    public void setLabel(String label) {
        labelText.setText(label);
    }
}
