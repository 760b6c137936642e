/*
 * Stand-in for the InfiniteIndicator carousel library (not served): a page item of the carousel.
 */
package cn.lightsky.infiniteindicator.page;

public interface BaseBanner {
    String getImageUrl();

    String getTitle();
}
