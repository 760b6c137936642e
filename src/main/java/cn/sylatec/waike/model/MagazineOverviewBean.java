/*
 * One issue within an overview, given by its issue label and date string.
 */
package cn.sylatec.waike.model;

public class MagazineOverviewBean {

    public String issue;
    public String date;
}
