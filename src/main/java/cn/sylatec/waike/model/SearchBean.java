/*
 * One search hit that mixes article fields, such as hit, share and like counts and image paths,
 * with journal fields such as journal, vol, issue, year and ouser.
 */
package cn.sylatec.waike.model;

public class SearchBean {

	public String title;
	public String vol;
	public String issue;
	public String author;
	public String resultSource;
	public String year;
	public int id;
	public String journal;
	public int comrowcount;
	public String appImg;
	public int numOfShared;
	public String url;
	public int numOfHits;
	public int numOfLiked;
	public String imgpath;
	public String pubDate;
	public String ouser;
	public String description;
	public String firstImg;
	public boolean appTitlePic;
	public boolean appTop;
	public String articleDate;
}
