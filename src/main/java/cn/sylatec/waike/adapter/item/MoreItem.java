package cn.sylatec.waike.adapter.item;

/**
 * Row model for the more-results link. title is shown as text, while category and keyword start
 * the next search.
 */
public class MoreItem {

    public String category;
    public String title;
    public String keyword;

    public MoreItem(String category, String title, String keyword) {
        this.category = category;
        this.title = title;
        this.keyword = keyword;
    }

}
