/*
 * One group of search results: a category, a heading title and its SearchBean hits.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class SearchTypeBean {

    public String category;
    public String title;
    public List<SearchBean> list;

}
