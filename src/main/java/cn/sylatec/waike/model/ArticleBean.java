/*
 * Holds one article record in public fields and exposes its image and title through the BaseBanner
 * interface. This lets the same object feed both article lists and the banner carousel library.
 */
package cn.sylatec.waike.model;

import cn.lightsky.infiniteindicator.page.BaseBanner;

import java.util.List;

public class ArticleBean implements BaseBanner {
	public String appImg;
	public boolean appTitlePic;
	public boolean appTop;
	public String articleDate;
	public String author;
	public String body;
	public String channleName;
	public int comrowcount;
	public String desc;
	public String description;
	public String imgpath;
	public String resultSource;
	public String source;
	public String title;
	public String pubDate;
	public String url;
	public int numOfMobileHits;
	public String firstImg;
	public String publisher;
	public int id;
	public String infoSourceUrl;
	public int numOfHits;
	public String voteid;
	public int numOfShared;
	public int numOfLiked;
	public List<PPTItem> ppts;
	public boolean isNewPpt;
	public boolean ppt;
	public String videoAndroid;
	public String titleImg;

    @Override
    public String getImageUrl() {
        // The banner image is read from appImg only; imgpath, firstImg and titleImg are not used
        // here.
        return this.appImg;
    }

    @Override
    public String getTitle() {
        return this.title;
    }
}
