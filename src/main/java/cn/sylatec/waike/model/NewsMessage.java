/*
 * News reply that may carry ArticleBean items in articles, in list or in both, plus a rowcount.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class NewsMessage {
	public List<ArticleBean> articles;
	public List<ArticleBean> list;
	public int rowcount;



}
