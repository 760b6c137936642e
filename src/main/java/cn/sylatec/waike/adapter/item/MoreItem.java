package cn.sylatec.waike.adapter.item;

/**
 * Row model for the more-results link. count is shown as text, while keyword and type start the
 * next search.
 */
public class MoreItem {

    public String keyword;
    public String count;
    public String type;

    public MoreItem(String keyword, String count, String type) {
        this.keyword = keyword;
        this.count = count;
        this.type = type;
    }

}
