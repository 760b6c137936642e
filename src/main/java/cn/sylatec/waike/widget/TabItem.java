/*
 * Immutable tab description. Both icons are drawable resource ids that TabView passes to
 * setImageResource, and title is shown below the icon.
 */
package cn.sylatec.waike.widget;

/**
 * One tab of a TabView: its icon when not selected, its icon when selected, and its title.
 */
public class TabItem {

    public final int normalIcon;
    public final int selectedIcon;
    public final String title;

    public TabItem(int normalIcon, int selectedIcon, String title) {
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.title = title;
    }
}
