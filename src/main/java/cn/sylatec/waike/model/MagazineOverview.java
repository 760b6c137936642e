/*
 * One year and volume of the journal, with its issues as MagazineOverviewBean entries.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class MagazineOverview {


    public String year;
    public String vol;
    public List<MagazineOverviewBean> books;

}
