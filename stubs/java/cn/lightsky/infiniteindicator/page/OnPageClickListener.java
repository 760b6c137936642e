/*
 * Stand-in for the InfiniteIndicator carousel library (not served): told when a page is clicked.
 */
package cn.lightsky.infiniteindicator.page;

public interface OnPageClickListener {
    void onPageClick(BaseBanner banner);
}
