/*
 * One tag with id, name, type, description, creation time, two image URLs, a link and its article
 * count.
 */
package cn.sylatec.waike.model;

public class TagBean {

    public int tagid;
    public String desc;
    public String createTime;
    public String imgUrl;
    public String specialImgUrl;
    public String tagName;
    public String type;
    public int numOfArticle;
    public String url;

}
