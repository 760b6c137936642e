/*
 * Top-level overview reply with a status code and a MagazineOverviewMessage in magazine.
 */
package cn.sylatec.waike.model;

public class MagazineOverviewResponse {


    public int status;
    public MagazineOverviewMessage magazine;
}
