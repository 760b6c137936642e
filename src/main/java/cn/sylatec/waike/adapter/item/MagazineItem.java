/*
 * Wraps one SearchBean as a row object that MagazineItemDelegate casts to.
 */
package cn.sylatec.waike.adapter.item;

import cn.sylatec.waike.model.SearchBean;

public class MagazineItem {

    public SearchBean bean;

    public MagazineItem(SearchBean bean) {
        this.bean = bean;
    }

}
