/*
 * Carousel ArticleBean items plus a list of VideoBlockBean blocks, each with its own articles.
 */
package cn.sylatec.waike.model;

import java.util.List;

public class VideoIndexBean {

    public List<ArticleBean> carousels;
    public List<VideoBlockBean> blocks;
}
