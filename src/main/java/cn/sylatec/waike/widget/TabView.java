/*
 * Builds one child LinearLayout per TabItem and spreads them with equal weights. Each child holds
 * an ImageView at index 0 and a TextView at index 1. setSelectTabItem walks those children by
 * position, so the child order must stay as setItems built it. Tapping a tab and selecting it in
 * code run the same path, so the listener hears both.
 */
package cn.sylatec.waike.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.waike.R;

/**
 * A bottom bar of equal tabs, each an icon over its title. Selecting a tab, by a tap or by
 * setSelectTabItem, shows its selected icon and reports its position to the listener.
 */
public class TabView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabSelected(int position);
    }

    private TabItem[] items = new TabItem[0];
    private OnTabClickListener onTabClickListener;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Removes the old tabs first, so calling this again rebuilds the bar. Icons start empty, and
     * nothing shows until setSelectTabItem has run once.
     */
    public void setItems(TabItem... items) {
        this.items = items;
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so each click listener captures its own tab index.
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.addView(new ImageView(getContext()));
            TextView title = new TextView(getContext());
            title.setText(items[i].title);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectTabItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * A position outside 0 to count-1 unselects every tab but is still reported to the listener.
     * The listener is also called when the tab was already selected.
     */
    public void setSelectTabItem(int position) {
        for (int i = 0; i < items.length; i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            ((ImageView) tab.getChildAt(0)).setImageResource(
                    selected ? items[i].selectedIcon : items[i].normalIcon);
            ((TextView) tab.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(),
                    selected ? R.color.app_accent : R.color.app_text_secondary));
        }
        if (onTabClickListener != null) {
            onTabClickListener.onTabSelected(position);
        }
    }
}
