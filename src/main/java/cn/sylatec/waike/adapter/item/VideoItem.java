/*
 * Wraps one SearchBean as a row object that VideoDelegate casts to.
 */
package cn.sylatec.waike.adapter.item;

import cn.sylatec.waike.model.SearchBean;

public class VideoItem {

    public SearchBean bean;

    public VideoItem(SearchBean bean) {
        this.bean = bean;
    }

}
