/*
 * Current-issue reply with status, year, date, vol and issue strings. It also holds two string
 * maps, last and l_n, and the issue's Magazine entries.
 */
package cn.sylatec.waike.model;

import java.util.ArrayList;
import java.util.Map;

public class MagazineCurrent {


    public int status;
    public String year;
    public String date;
    public String vol;
    public String issue;
    public Map<String, String> last;
    public Map<String, String> l_n;
    public ArrayList<Magazine> contents;

}
