/*
 * Wraps one SearchBean as a row object that NewsItemDelegate casts to.
 */
package cn.sylatec.waike.adapter.item;

import cn.sylatec.waike.model.SearchBean;

public class NewsItem {

    public SearchBean bean;

    public NewsItem(SearchBean bean) {
        this.bean = bean;
    }

}
