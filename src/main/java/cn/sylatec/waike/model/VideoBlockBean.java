/*
 * Block with an id and name that groups a list of ArticleBean entries.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class VideoBlockBean {

    public int id;
    public String name;
    public List<ArticleBean> articles;
}
