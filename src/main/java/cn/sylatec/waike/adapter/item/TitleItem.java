/*
 * Holds a section heading's text, which TitleDelegate sets on its TextView.
 */
package cn.sylatec.waike.adapter.item;

public class TitleItem {

    public String title;

    public TitleItem(String title) {
        this.title = title;
    }

}
